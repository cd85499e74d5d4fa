/*
 * Reports rewarded-ad revenue, returning at once for ads of any other format. Accepted ads go
 * through the base reporting, then a revenue ad event with DefaultMaxRewardListener's show
 * parameters, then the total, stage 24 and stage 48 revenue reports, all on GlobalRef.ioScope.
 */
package com.dordavo.sdk.android.ad.max.single.revenue

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.dordavo.sdk.android.ad.max.AdEventContext
import com.dordavo.sdk.android.ad.max.AdUtils
import com.dordavo.sdk.android.ad.max.single.DefaultMaxRewardListener
import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.ad.revenue.RevenueReportUtil
import kotlinx.coroutines.launch

object RewardAdRevenueListener: AbstractRevenueListener() {

    override fun onAdRevenuePaid(maxAd: MaxAd) {
        // The filter runs before the launch, so other formats cost no coroutine.
        if(maxAd.format != MaxAdFormat.REWARDED) {
            return
        }
        GlobalRef.ioScope.launch {
            super.onAdRevenuePaid(maxAd)

            // The unit id comes from getRevenueAdUnitId, so it matches the one in the base JSON
            // event.
            AdUtils.logAdEvent(
                AdEventContext.forSingleAdUnit(
                    "revenue",
                    DefaultMaxRewardListener.rewardAdShowParams,
                    null,
                    maxAd,
                    true,
                    getRevenueAdUnitId(maxAd)
                )
            )

            RevenueReportUtil.reportTotalRevenue(maxAd.revenue)
            RevenueReportUtil.reportStage24Revenue(maxAd.revenue)
            RevenueReportUtil.reportStage48Revenue(maxAd.revenue)
        }
    }

    /**
     * Replaces the SdkConfig lookup with DefaultMaxRewardListener's unit id.
     */
    override fun getRevenueAdUnitId(maxAd: MaxAd): String {
        return DefaultMaxRewardListener.adUnitId
    }
}
