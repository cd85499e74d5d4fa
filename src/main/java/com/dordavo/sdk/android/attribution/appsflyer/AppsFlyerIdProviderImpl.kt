/*
 * Returns the AppsFlyer device ID, asking AppsFlyer again on each read. It is "" while no
 * application instance is set.
 */
package com.dordavo.sdk.android.attribution.appsflyer

import com.appsflyer.AppsFlyerLib
import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.attribution.IAppsFlyerIdProvider

class AppsFlyerIdProviderImpl : IAppsFlyerIdProvider {
    override val appsflyerId: String
        get() = GlobalRef.appInst?.let { AppsFlyerLib.getInstance().getAppsFlyerUID(it) } ?: ""
}
