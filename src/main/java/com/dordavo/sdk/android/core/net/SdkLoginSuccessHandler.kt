package com.dordavo.sdk.android.core.net

/**
 * Called when the SDK user login succeeds.
 */
fun interface SdkLoginSuccessHandler {
    /**
     * This is a fun interface, so a Kotlin lambda can be passed directly.
     */
    fun onSdkUserLoginSuccess()
}
