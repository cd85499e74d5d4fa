/*
 * Sends one ad's revenue to AppsFlyer as an "af_ad_revenue" event. The event values are built from
 * the call's arguments.
 */
package com.dordavo.sdk.android.attribution.appsflyer

import com.appsflyer.AppsFlyerLib
import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.attribution.IAppsFlyerAdRevenueLogger

class AppsFlyerAdRevenueLoggerImpl : IAppsFlyerAdRevenueLogger {
    override fun logAdRevenue(
        revenue: Double,
        currency: String,
        sourceId: String,
        network: String,
        adUnitId: String,
        placement: String,
        additionalParams: Map<String, Any?>?
    ) {
        // Without an application instance, the event is dropped silently.
        val context = GlobalRef.appInst ?: return
        // An empty currency is sent as "USD". additionalParams are added last, so a repeated key
        // such as "placement" takes the caller's value.
        val values = mapOf(
            "af_revenue" to revenue,
            "af_currency" to currency.ifEmpty { "USD" },
            "mediation_network" to sourceId,
            "network" to network,
            "ad_unit" to adUnitId,
            "placement" to placement
        ) + additionalParams.orEmpty()
        AppsFlyerLib.getInstance().logEvent(context, "af_ad_revenue", values)
    }
}
