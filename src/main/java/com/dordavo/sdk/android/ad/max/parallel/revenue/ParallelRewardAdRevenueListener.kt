/*
 * Reports revenue for rewarded impressions shown through one ParallelRewardAdListener, tagged with
 * that listener's ad unit ID. On GlobalRef.ioScope it runs the base report, then logs the revenue
 * event, then feeds the total and stage counters.
 */
package com.dordavo.sdk.android.ad.max.parallel.revenue

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.dordavo.sdk.android.ad.max.AdEventContext
import com.dordavo.sdk.android.ad.max.AdUtils
import com.dordavo.sdk.android.ad.max.parallel.ParallelRewardAdListener
import com.dordavo.sdk.android.ad.max.single.revenue.AbstractRevenueListener
import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.ad.revenue.RevenueReportUtil
import kotlinx.coroutines.launch

/**
 * 双路激励广告收益监听器，继承抽象基类，用于监听和报告广告收益。
 * 在 IO 协程中调用基类上报，记录 revenue 事件并累计总收益及 24/48 阶段收益。
 * getRevenueAdUnitId() 返回 listener.adUnitId。
 */
class ParallelRewardAdRevenueListener(private val listener: ParallelRewardAdListener) :
    AbstractRevenueListener() {

    override fun getRevenueAdUnitId(maxAd: MaxAd) = listener.adUnitId

    override fun onAdRevenuePaid(maxAd: MaxAd) {
        // Ads of any other format produce no report at all.
        if (maxAd.format != MaxAdFormat.REWARDED) {
            return
        }
        // launch returns at once, so the callback does not wait for reporting. adShowParams is
        // read when the coroutine runs.
        GlobalRef.ioScope.launch {
            super.onAdRevenuePaid(maxAd)
            AdUtils.logAdEvent(
                AdEventContext.forSingleAdUnit(
                    "revenue",
                    listener.adShowParams,
                    maxAd = maxAd,
                    reportTd = true,
                    mediationId = getRevenueAdUnitId(maxAd)
                )
            )
            RevenueReportUtil.reportTotalRevenue(maxAd.revenue)
            RevenueReportUtil.reportStage24Revenue(maxAd.revenue)
            RevenueReportUtil.reportStage48Revenue(maxAd.revenue)
        }
    }
}
