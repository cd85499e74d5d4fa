/*
 * Forwards SDK events and purchases to AppsFlyer. logPurchase turns a purchase into an
 * "af_purchase" event and sends it through logEvent, so both need the application instance.
 */
package com.dordavo.sdk.android.attribution.appsflyer

import com.appsflyer.AppsFlyerLib
import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.attribution.IAppsFlyerLogger

class AppsFlyerLoggerImpl : IAppsFlyerLogger {
    override fun logEvent(eventName: String, eventValues: Map<String, Any?>?) {
        // Without an application instance, nothing is sent. Null eventValues go out as an empty
        // map.
        val context = GlobalRef.appInst ?: return
        AppsFlyerLib.getInstance().logEvent(context, eventName, eventValues.orEmpty())
    }

    /**
     * The revenue comes in hundredths of the currency (SdkManager.appsflyerRevenueLog), so 499
     * is sent as 4.99.
     */
    override fun logPurchase(currency: String, revenue: Int, eventValues: Map<String, Any?>?) {
        // eventValues come after the fixed keys, so they can replace "af_currency" or
        // "af_revenue".
        logEvent("af_purchase", mapOf("af_currency" to currency, "af_revenue" to revenue / 100.0) + eventValues.orEmpty())
    }
}
