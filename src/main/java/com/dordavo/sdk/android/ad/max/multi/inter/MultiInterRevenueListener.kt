/*
 * Handles paid-revenue callbacks for interstitials only: on the shared IO scope it runs the base
 * attribution and SDK reporting, logs a revenue event tagged with the active unit's id and
 * threshold, and passes the revenue to the total and staged reporters.
 */
package com.dordavo.sdk.android.ad.max.multi.inter

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.dordavo.sdk.android.ad.max.AdEventContext
import com.dordavo.sdk.android.ad.max.AdUtils
import com.dordavo.sdk.android.ad.max.multi.MultiAdUnitInterManager
import com.dordavo.sdk.android.ad.max.multi.revenue.AbstractRevenueListener
import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.ad.revenue.RevenueReportUtil
import kotlinx.coroutines.launch

object MultiInterRevenueListener : AbstractRevenueListener() {
    override fun onAdRevenuePaid(maxAd: MaxAd) {
        // Other formats are ignored here, so this listener reports nothing at all for them.
        if (maxAd.format != MaxAdFormat.INTERSTITIAL) {
            return
        }
        // All work, including the base reporting, runs in the coroutine, so the manager values
        // read below reflect its state when the coroutine runs, not when the callback fired.
        GlobalRef.ioScope.launch {
            super.onAdRevenuePaid(maxAd)
            MultiAdUnitInterManager.apply {
                // With no active unit, the same event is logged with a null id and threshold.
                activeAdUnit?.run {
                    AdUtils.logAdEvent(
                        AdEventContext.forMultiAdUnit(
                            "revenue",
                            interdShowParams,
                            MaxAdFormat.INTERSTITIAL,
                            maxAd,
                            true,
                            config.adUnitId,
                            config.ecpmThreshold,
                            currentRetry,
                            latestPcb,
                            currentPcb
                        )
                    )
                } ?: AdUtils.logAdEvent(
                    AdEventContext.forMultiAdUnit(
                        "revenue",
                        interdShowParams,
                        MaxAdFormat.INTERSTITIAL,
                        maxAd,
                        true,
                        null,
                        null,
                        currentRetry,
                        latestPcb,
                        currentPcb
                    )
                )
            }
            RevenueReportUtil.apply {
                reportTotalRevenue(maxAd.revenue)
                reportStage24Revenue(maxAd.revenue)
                reportStage48Revenue(maxAd.revenue)
            }
        }
    }
}
