/*
 * Registers with NetManager and, on each reported SDK login success, sets the SDK user id as
 * AppLovin's user identifier.
 */
package com.dordavo.sdk.android.ad.max

import com.applovin.sdk.AppLovinSdk
import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.Utils
import com.dordavo.sdk.android.core.net.NetManager
import com.dordavo.sdk.android.core.net.SdkLoginSuccessHandler

object AppLovinLoginSuccessHandler : SdkLoginSuccessHandler {

    fun register() {
        NetManager.registerSdkLoginSuccessHandler(this)
    }

    override fun onSdkUserLoginSuccess() {
        // Without an application instance the identifier is left unchanged.
        val appInst = GlobalRef.appInst ?: return

        AppLovinSdk.getInstance(appInst).settings.setUserIdentifier(Utils.getSdkUid().toString())
    }
}
