/*
 * Routes rewarded-ad requests between the single-unit DefaultMaxRewardListener (P1) and
 * MultiAdUnitRewardManager (P2), which init starts together, and can hand a request to
 * PipelineInterManager instead. showReward first picks the better rewarded pipeline. It then
 * checks whether a ready interstitial should replace it: when no rewarded ad is ready, when the
 * params ask for force_inter, or when the interstitial ecpm is strictly higher. Only when no
 * replacement happens does it report a failed show or forward the call to the chosen loader with
 * the per-impression ecpm gap. No state is kept here, so every decision reads the loaders at call
 * time and init must come first.
 */
package com.dordavo.sdk.android.ad.max.pipeline

import com.dordavo.sdk.android.ad.max.InterReplaceRewardReport
import com.dordavo.sdk.android.ad.max.RewardShowParams
import com.dordavo.sdk.android.ad.max.multi.MultiAdUnitRewardManager
import com.dordavo.sdk.android.ad.max.single.DefaultMaxRewardListener
import com.dordavo.sdk.android.config.SdkConfig
import com.dordavo.sdk.android.core.impl.DefaultSdkListener
import com.dordavo.sdk.android.core.log.SdkAndroidLog
import org.json.JSONObject
import kotlin.math.abs

/**
 * 广告管线调度层
 *
 * 作用：
 * - 同时管理 P1(单ad unit) 和 P2(多ad unit/瀑布流) 两条管线
 * - 展示时主动对比两条管线的最新 ecpm，择优展示
 * - 多维数据上报中带 ad_concurrent 标记是否有多广告竞争
 *
 * 刷新策略：
 * - 同时加载了 P1/P2 两条管线
 */
object PipelineRewardManager {

    private const val TAG = "MaxxSdk"

    // ==================== 初始化 ====================

    fun init() {
        // P1: 原有单ad unit
        DefaultMaxRewardListener.init(SdkConfig.appLovinRewardADUnitID())
        // P2: 多ad unit（同时加载）
        MultiAdUnitRewardManager.init()
        SdkAndroidLog.i(TAG, "PipelineRewardManager init: pipeline1(single) + pipeline2(multi)")
    }

    // ==================== 展示 ====================

    fun showReward(params: String) {
        // 当 force_inter=true 或 有可用插屏 ecpm 更高 → 强插屏当激励发奖（优先级高于普通管线选择）
        val forceInter = RewardShowParams.parseForceInter(params)
        // Selection and enrichment run before the interstitial check so both paths get the same
        // finalParams; its ad_concurrent describes the rewarded loaders even when an interstitial
        // is shown.
        val result = selectHighValuePipeline()
        val finalParams = enrichPipelineShowParams(params, result)
        // 激励不可用时（ecpm<=0 且无管线就绪）：有插屏就强插屏
        val rewardUnavailable = result.ecpm <= 0.0 && !result.p1Ready && !result.p2Ready
        val rewardEcpm = result.ecpm
        // Already 0.0 when no interstitial is ready, so the strict comparison below cannot pass on
        // an empty interstitial side.
        val interEcpm = PipelineInterManager.getLastInterEcpm()
        // Example: best rewarded 8.0 and interstitial 10.0 with nothing forced gives reason
        // ecpm_higher; equal values stay on the rewarded path.
        if (PipelineInterManager.hasInterstitialAD() && (rewardUnavailable || forceInter || interEcpm > rewardEcpm)) {
            // Reasons are checked in this order, so a forced request with no rewarded ad reports
            // reward_not_ready.
            val reason = when {
                rewardUnavailable -> "reward_not_ready"
                forceInter -> "force_inter"
                else -> "ecpm_higher"
            }
            // With 10.0 against 8.0 this is 0.002; it can be negative when force_inter picks a
            // cheaper interstitial (4.0 against 6.0 gives -0.002), and with no rewarded ad it
            // equals the interstitial ecpm over 1000.
            val diffUsd = (interEcpm - rewardEcpm) / 1000.0
            SdkAndroidLog.i(TAG, "PipelineRewardManager showReward: use inter as reward (reason=$reason, interEcpm=${interEcpm / 1000.0}, rewardEcpm=${rewardEcpm / 1000.0})")
            PipelineInterManager.showInterstitialAsReward(finalParams, InterReplaceRewardReport(reason, diffUsd))
            return
        }

        // Nothing can be shown, so the game hears that the reward ad failed to show.
        if (!result.p1Ready && !result.p2Ready) {
            // Reached only when no interstitial was ready either, since the branch above takes
            // every case where no rewarded ad is ready and an interstitial is.
            SdkAndroidLog.i(TAG, "PipelineRewardManager showReward: no ad ready")
            DefaultSdkListener.onRewardedAdShowFailed()
            return
        }

        // Same conversion as on the interstitial side: the absolute ecpm gap over 1000, 0.0 unless
        // both rewarded loaders are ready.
        val rewardReward = result.p1p2EcpmDiff / 1000.0
        SdkAndroidLog.i(TAG, "PipelineRewardManager showReward: selected pipeline=${result.selectedPipeline}, ecpm=${result.ecpm}, reward_reward_revenue_diff=$rewardReward")
        when (result.selectedPipeline) {
            Pipeline.P1_SINGLE -> {
                DefaultMaxRewardListener.showReward(finalParams, rewardReward)
            }
            Pipeline.P2_MULTI -> {
                MultiAdUnitRewardManager.showReward(finalParams, rewardReward)
            }
        }
    }

    /** 是否有可用激励广告（任一管线有即可） */
    fun hasRewardAD(): Boolean {
        // True if either loader has an ad; P2 is queried only when P1 has none.
        return DefaultMaxRewardListener.hasRewardAD() ||
                MultiAdUnitRewardManager.hasRewardAD()
    }

    /** 最新激励 ecpm（取 P1/P2 中较高的） */
    fun getLastRewardEcpm(): Double {
        // Each loader's ecpm counts only while it has an ad ready, so with neither ready this
        // returns 0.0.
        val ecpm1 = if (DefaultMaxRewardListener.hasRewardAD()) DefaultMaxRewardListener.lastRewardEcpm else 0.0
        val ecpm2 = if (MultiAdUnitRewardManager.hasRewardAD()) MultiAdUnitRewardManager.getLastRewardEcpm() else 0.0
        return maxOf(ecpm1, ecpm2)
    }

    // ==================== 内部方法 ====================

    /**
     * 为激励展示参数补充管线维度数据：
     *
     * ad_concurrent 含义：
     *   P1/P2 管线同时有可用广告 → 存在竞价/瀑布流重叠
     */
    private fun enrichPipelineShowParams(params: String, result: PipelineSelectResult): String {
        // Params that are not a JSON object make JSONObject throw and pass through unchanged,
        // without ad_concurrent.
        return try {
            val jo = JSONObject(params)
            val adConcurrent = if (result.p1Ready && result.p2Ready) 1 else 0
            jo.put("ad_concurrent", adConcurrent)
            jo.toString()
        } catch (_: Exception) {
            params
        }
    }

    /**
     * 管线选择结果：主动对比 P1/P2 的最新 ecpm，选出展示价值更高的那条。
     */
    private data class PipelineSelectResult(
        val selectedPipeline: Pipeline,   // 展示价值更高的管线
        val ecpm: Double,                 // 选中管线的 ecpm
        val p1Ready: Boolean,
        val p2Ready: Boolean,
        val p1p2EcpmDiff: Double          // 两个广告的 |ecpm差|
    )

    /**
     * Mirrors the interstitial selection for the rewarded loaders: readiness is read once, ecpm
     * comes only from ready loaders, and the gap is set only when both are ready.
     */
    private fun selectHighValuePipeline(): PipelineSelectResult {
        val p1Ready = DefaultMaxRewardListener.hasRewardAD()
        val p2Ready = MultiAdUnitRewardManager.hasRewardAD()

        val ecpm1 = if (p1Ready) DefaultMaxRewardListener.lastRewardEcpm else 0.0
        val ecpm2 = if (p2Ready) MultiAdUnitRewardManager.getLastRewardEcpm() else 0.0
        val diff = if (p1Ready && p2Ready) abs(ecpm1 - ecpm2) else 0.0

        when {
            // Both ready at 7.0 and 7.0 gives P2_MULTI on the tie with gap 0.0; P1 at 9.0 and P2
            // at 7.0 gives P1_SINGLE with gap 2.0.
            p1Ready && p2Ready -> {
                // 两个都有：选价值更高的（ecpm 更高=展示价值更高，≥ 而非 >）
                return if (ecpm2 >= ecpm1) {
                    SdkAndroidLog.i(TAG, "PipelineRewardManager select: p2(multi) ecpm=$ecpm2 >= p1(single) ecpm=$ecpm1")
                    PipelineSelectResult(Pipeline.P2_MULTI, ecpm2, true, true, diff)
                } else {
                    SdkAndroidLog.i(TAG, "PipelineRewardManager select: p1(single) ecpm=$ecpm1 > p2(multi) ecpm=$ecpm2")
                    PipelineSelectResult(Pipeline.P1_SINGLE, ecpm1, true, true, diff)
                }
            }
            p2Ready -> {
                SdkAndroidLog.i(TAG, "PipelineRewardManager select: p2(multi) only ready, ecpm=$ecpm2")
                return PipelineSelectResult(Pipeline.P2_MULTI, ecpm2, false, true, diff)
            }
            p1Ready -> {
                SdkAndroidLog.i(TAG, "PipelineRewardManager select: p1(single) only ready, ecpm=$ecpm1")
                return PipelineSelectResult(Pipeline.P1_SINGLE, ecpm1, true, false, diff)
            }
            else -> {
                // The ecpm 0.0 here is what makes rewardUnavailable true in showReward; P1_SINGLE
                // is never dispatched from this case, because showReward returns before reaching
                // the dispatch.
                return PipelineSelectResult(Pipeline.P1_SINGLE, 0.0, false, false, diff)
            }
        }
    }
}
