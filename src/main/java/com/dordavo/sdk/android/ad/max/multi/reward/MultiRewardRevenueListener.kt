/*
 * Handles paid-revenue callbacks for rewarded ads only. For each one, it starts a coroutine on the
 * IO scope that first runs the base listener's handling, then logs a "revenue" ad event built from
 * MultiAdUnitRewardManager's current show params, retry count and pcb values, and finally passes
 * the ad's revenue to three report calls. The manager's state is read inside the coroutine, so the
 * event reflects whatever those fields hold when the coroutine runs.
 */
package com.dordavo.sdk.android.ad.max.multi.reward

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.dordavo.sdk.android.ad.max.AdEventContext
import com.dordavo.sdk.android.ad.max.AdUtils
import com.dordavo.sdk.android.ad.max.multi.MultiAdUnitRewardManager
import com.dordavo.sdk.android.ad.max.multi.revenue.AbstractRevenueListener
import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.ad.revenue.RevenueReportUtil
import kotlinx.coroutines.launch

/**
 * When rewarded ad is shown and paid, report related event for multi-ad-unit rewarded ad.
 */
object MultiRewardRevenueListener : AbstractRevenueListener() {
    override fun onAdRevenuePaid(maxAd: MaxAd) {
        // Any other format returns here, so no base handling, event or revenue report happens for
        // it.
        if (maxAd.format != (MaxAdFormat.REWARDED)) {
            return
        }

        // Everything below runs off the callback thread, and the base handling still runs before
        // the event is logged and revenue is reported.
        GlobalRef.ioScope.launch {
            super.onAdRevenuePaid(maxAd)

            // log ad revenue event
            val adUnitContext = MultiAdUnitRewardManager.activeAdUnit
            // If no ad unit is active, the event is still logged, but without mediationId and
            // ecpmThreshold; otherwise both come from the active unit's config.
            AdUtils.logAdEvent(
                if (adUnitContext != null) AdEventContext.forMultiAdUnit(
                    action = "revenue",
                    params = MultiAdUnitRewardManager.rewardAdShowParams,
                    format = MaxAdFormat.REWARDED,
                    maxAd = maxAd,
                    reportTd = true,
                    mediationId = adUnitContext.config.adUnitId,
                    ecpmThreshold = adUnitContext.config.ecpmThreshold,
                    currentRetry = MultiAdUnitRewardManager.currentRetry,
                    latestPcb = MultiAdUnitRewardManager.latestPcb,
                    currentPcb = MultiAdUnitRewardManager.currentPcb,
                ) else AdEventContext.forMultiAdUnit(
                    action = "revenue",
                    params = MultiAdUnitRewardManager.rewardAdShowParams,
                    format = MaxAdFormat.REWARDED,
                    maxAd = maxAd,
                    reportTd = true,
                    currentRetry = MultiAdUnitRewardManager.currentRetry,
                    latestPcb = MultiAdUnitRewardManager.latestPcb,
                    currentPcb = MultiAdUnitRewardManager.currentPcb,
                )
            )

            // The same unmodified revenue value goes to all three reports below.
            val valueInDollar = maxAd.revenue

            RevenueReportUtil.reportTotalRevenue(valueInDollar)

            RevenueReportUtil.reportStage24Revenue(valueInDollar)

            RevenueReportUtil.reportStage48Revenue(valueInDollar)
        }
    }
}
