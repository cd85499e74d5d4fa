package com.dordavo.sdk.android.core.lifecycle

/**
 * Single SDK-owned lifecycle hook for logging, ANR, network pause, etc.
 *
 * **Orders** (lower runs earlier in each direction):
 * - [foregroundOrder]: run first when the app becomes visible (e.g. attach log handler before ANR).
 * - [backgroundOrder]: run first when the app goes to background (e.g. stop periodic work before detaching logs).
 *
 * When one plugin depends on another’s hooks (e.g. log before ANR), put the dependency first for the
 * direction that matters: usually **smaller [foregroundOrder]** for “setup” and **smaller
 * [backgroundOrder]** for “tear down previous layer first”.
 */
interface SdkAppLifecyclePlugin : SdkAppLifecycleCoordinator {
    /** Smaller values run first on foreground. */
    fun foregroundOrder(): Int = 100

    /** Smaller values run first on background. */
    fun backgroundOrder(): Int = 100
}
