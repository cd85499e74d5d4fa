/*
 * Reports banner revenue by running the shared base reporting, then logging a revenue ad event
 * with the current banner show parameters and the banner unit id, and finally adding the amount to
 * the total, stage 24 and stage 48 revenue reports. Unlike the interstitial and rewarded
 * listeners, it does not check the ad's format before reporting.
 */
package com.dordavo.sdk.android.ad.max.single.revenue

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.dordavo.sdk.android.ad.max.AdEventContext
import com.dordavo.sdk.android.ad.max.AdUtils
import com.dordavo.sdk.android.ad.max.single.DefaultMaxBannerListener
import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.ad.revenue.RevenueReportUtil
import kotlinx.coroutines.launch

object BannerRevenueListener: AbstractRevenueListener() {

    override fun onAdRevenuePaid(maxAd: MaxAd) {
        // Revenue reporting runs off the caller's thread
        GlobalRef.ioScope.launch {
            // All base sinks run inside the coroutine, so they may still be pending when
            // onAdRevenuePaid returns.
            super.onAdRevenuePaid(maxAd)

            AdUtils.logAdEvent(
                AdEventContext.forSingleAdUnit(
                    "revenue",
                    DefaultMaxBannerListener.getBannerShowParams(),
                    MaxAdFormat.BANNER,
                    maxAd,
                    true,
                    getRevenueAdUnitId(maxAd)
                )
            )

            // Each of these three reports receives the same single impression's revenue.
            RevenueReportUtil.reportTotalRevenue(maxAd.revenue)
            RevenueReportUtil.reportStage24Revenue(maxAd.revenue)
            RevenueReportUtil.reportStage48Revenue(maxAd.revenue)
        }
    }

    /**
     * Reports DefaultMaxBannerListener.getAdUnitId() instead of the configured banner id from
     * SdkConfig.
     */
    override fun getRevenueAdUnitId(maxAd: MaxAd): String {
        return DefaultMaxBannerListener.getAdUnitId()
    }
}
