/*
 * Forwards each paid impression reported by the AppLovin MAX mediation SDK to up to four sinks:
 * the Adjust and AppsFlyer revenue loggers when their SdkConfig toggles are on, the host's
 * DefaultSdkListener as a JSON string, and a Firebase paid event through RevenueReportUtil.
 * onAdRevenuePaid drives the whole flow and calls the open helpers createFirebaseParams,
 * getAdRevenueInfo and getRevenueAdUnitId, which format-specific subclasses override to supply
 * their own ad unit id. Every sink is given the currency USD.
 */
package com.dordavo.sdk.android.ad.max.single.revenue

import android.os.Bundle
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.dordavo.sdk.android.ad.max.AdUtils
import com.dordavo.sdk.android.config.SdkConfig
import com.dordavo.sdk.android.core.ad.revenue.AdRevenueInfo
import com.dordavo.sdk.android.core.ad.revenue.RevenueReportUtil
import com.dordavo.sdk.android.core.attribution.AttributionLoader
import com.dordavo.sdk.android.core.impl.DefaultSdkListener
import org.json.JSONObject

open class AbstractRevenueListener: MaxAdRevenueListener {
    override fun onAdRevenuePaid(maxAd: MaxAd) {
        if (SdkConfig.adjustToggle()) {
            // The ?. call skips Adjust logging when its logger was never created, even with the
            // toggle on, and null network names or placements are sent as empty strings.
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
            val params =  mapOf("ad_type" to AdUtils.getAdType(maxAd.format))

            // Unlike the Adjust call, the placement is passed as it is, so it may be null, and an
            // extra ad_type entry derived from the ad format is attached.
            AttributionLoader.appsFlyerAdRevenueLogger?.logAdRevenue(
                maxAd.revenue,
                "USD",
                "applovin_max_sdk",
                maxAd.networkName ?: "",
                maxAd.adUnitId,
                maxAd.placement,
                params
            )
        }

        val jsonObj = JSONObject()
        jsonObj.put("max_ad_event_name", "ad_impression")
        jsonObj.put("ad_platform", "AppLovin")
        // The unit name comes from the overridable getRevenueAdUnitId rather than maxAd.adUnitId,
        // while the Firebase bundle takes its unit from getAdRevenueInfo.
        jsonObj.put("ad_unit_name", getRevenueAdUnitId(maxAd))
        jsonObj.put("ad_format", maxAd.format.displayName)
        jsonObj.put("value", maxAd.revenue)
        jsonObj.put("currency", "USD")
        // A null network name removes the ad_source key instead of storing null, because
        // JSONObject.put drops a key whose value is null.
        jsonObj.put("ad_source", maxAd.networkName)
        var jsonString = jsonObj.toString()

        DefaultSdkListener.onAdRevenue(jsonString)

        RevenueReportUtil.firebasePaidEventLog(createFirebaseParams(maxAd), maxAd.revenue)

    }

    /**
     * The bundle is built from getAdRevenueInfo, so a subclass that overrides that method changes
     * the Firebase parameters as well.
     */
    open fun createFirebaseParams(maxAd: MaxAd): Bundle {
        val adRevenueInfo = getAdRevenueInfo(maxAd)
        val bundle = Bundle()
        bundle.putString("ad_platform", adRevenueInfo.adPlatform)
        bundle.putString("ad_source", adRevenueInfo.network)
        bundle.putString("ad_format", adRevenueInfo.adFormat)
        bundle.putString("ad_unit_name", adRevenueInfo.adUnitId)
        bundle.putDouble("value", adRevenueInfo.revenue)
        bundle.putString("currency", adRevenueInfo.currency)
        return bundle
    }

    open fun getAdRevenueInfo(maxAd: MaxAd): AdRevenueInfo {
        return AdRevenueInfo(
            maxAd.format.displayName,
            "appLovin",
            "applovin_max_sdk",
            maxAd.networkName, "", maxAd.adUnitId,
            maxAd.revenue,
            "USD"
        )
    }

    /**
     * A banner, interstitial or rewarded ad maps to its configured SdkConfig unit id; any other
     * format, such as native or MREC, yields an empty string.
     */
    open fun getRevenueAdUnitId(maxAd: MaxAd): String {
        val adFormat = maxAd.format
        if (adFormat == MaxAdFormat.BANNER) {
            return SdkConfig.appLovinBannerADUnitID()
        } else if (adFormat == MaxAdFormat.INTERSTITIAL) {
            return SdkConfig.appLovinInterADUnitID()
        } else if (adFormat == MaxAdFormat.REWARDED) {
            return SdkConfig.appLovinRewardADUnitID()
        }
        return ""
    }
}
