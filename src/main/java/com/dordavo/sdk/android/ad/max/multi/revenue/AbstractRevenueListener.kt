/*
 * Reports each paid impression to the enabled attribution loggers, to the SDK's own listener as
 * JSON, and to Firebase through RevenueReportUtil. Subclasses can override the Firebase bundle and
 * the revenue info it is built from; getMediationId ties the JSON's unit name to the multi-unit
 * managers' active unit.
 */
package com.dordavo.sdk.android.ad.max.multi.revenue

import android.os.Bundle
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.dordavo.sdk.android.ad.max.AdUtils
import com.dordavo.sdk.android.ad.max.multi.MultiAdUnitInterManager
import com.dordavo.sdk.android.ad.max.multi.MultiAdUnitRewardManager
import com.dordavo.sdk.android.config.SdkConfig
import com.dordavo.sdk.android.core.ad.revenue.AdRevenueInfo
import com.dordavo.sdk.android.core.ad.revenue.RevenueReportUtil
import com.dordavo.sdk.android.core.attribution.AttributionLoader
import com.dordavo.sdk.android.core.impl.DefaultSdkListener
import org.json.JSONObject

open class AbstractRevenueListener : MaxAdRevenueListener {

    open fun createFirebaseParams(maxAd: MaxAd): Bundle {
        val adRevenueInfo = getAdRevenueInfo(maxAd)
        return Bundle().apply {
            putString("ad_platform", adRevenueInfo.adPlatform)
            putString("ad_source", adRevenueInfo.network)
            putString("ad_format", adRevenueInfo.adFormat)
            putString("ad_unit_name", adRevenueInfo.adUnitId)
            putDouble("value", adRevenueInfo.revenue)
            putString("currency", adRevenueInfo.currency)
        }
    }

    /**
     * Currency is fixed at USD and the platform strings are constants; only format, network, unit
     * id and revenue come from the ad.
     */
    open fun getAdRevenueInfo(maxAd: MaxAd): AdRevenueInfo {
        return AdRevenueInfo(
            maxAd.format.displayName,
            "appLovin",
            "applovin_max_sdk",
            maxAd.networkName,
            "",
            maxAd.adUnitId,
            maxAd.revenue,
            "USD"
        )
    }

    /**
     * Returns the configured id of the manager's active unit for rewarded or interstitial, and an
     * empty string for other formats or when no unit is active.
     */
    fun getMediationId(format: MaxAdFormat): String {
        if (format == MaxAdFormat.REWARDED) {
            return MultiAdUnitRewardManager.activeAdUnit?.config?.adUnitId ?: ""
        } else if (format == MaxAdFormat.INTERSTITIAL) {
            return MultiAdUnitInterManager.activeAdUnit?.config?.adUnitId ?: ""
        }
        return ""
    }

    override fun onAdRevenuePaid(maxAd: MaxAd) {
        if (SdkConfig.adjustToggle()) {
            // The safe call skips logging when the logger has not been set, even if the toggle is
            // on.
            AttributionLoader.adjustAdRevenueLogger?.logAdRevenue(
                maxAd.revenue,
                "USD",
                "applovin_max_sdk",
                maxAd.networkName ?: "",
                maxAd.adUnitId,
                maxAd.placement ?: ""
            )
        }


        if (SdkConfig.appsflyerToggle()) {
            // Only the AppsFlyer call carries an ad_type value.
            val eventValues = mapOf("ad_type" to AdUtils.getAdType(maxAd.format))
            AttributionLoader.appsFlyerAdRevenueLogger?.logAdRevenue(
                maxAd.revenue,
                "USD",
                "applovin_max_sdk",
                maxAd.networkName ?: "",
                maxAd.adUnitId,
                maxAd.placement ?: "",
                eventValues
            )
        }


        DefaultSdkListener.onAdRevenue(JSONObject().apply {
            put("max_ad_event_name", "ad_impression")
            put("ad_platform", "AppLovin")
            // Uses the active unit's configured id, not maxAd.adUnitId, so it is empty for formats
            // other than rewarded and interstitial.
            put("ad_unit_name", getMediationId(maxAd.format))
            put("ad_format", maxAd.format.displayName)
            put("value", maxAd.revenue)
            put("currency", "USD")
            put("ad_source", maxAd.networkName)
        }.toString())

        // Runs last on every call, independent of both attribution toggles.
        RevenueReportUtil.firebasePaidEventLog(createFirebaseParams(maxAd), maxAd.revenue)
    }
}
