/*
 * Routes interstitial requests between two loaders that init starts together: the single-unit
 * DefaultMaxIntersititialListener (P1) and MultiAdUnitInterManager (P2). Each show call first runs
 * selectHighValuePipeline, which reads both loaders' readiness and latest ecpm at that moment. It
 * then adds an ad_concurrent flag to the JSON params and forwards the call, with the ecpm gap in
 * per-impression terms, to the winning loader. The object keeps no state of its own, so every
 * decision reflects the loaders' current state, and init must run before any show or query.
 * PipelineRewardManager calls showInterstitialAsReward, and uses hasInterstitialAD and
 * getLastInterEcpm to decide when an interstitial stands in for a rewarded ad.
 */
package com.dordavo.sdk.android.ad.max.pipeline

import com.dordavo.sdk.android.ad.max.InterReplaceRewardReport
import com.dordavo.sdk.android.ad.max.multi.MultiAdUnitInterManager
import com.dordavo.sdk.android.ad.max.single.DefaultMaxIntersititialListener
import com.dordavo.sdk.android.config.SdkConfig
import com.dordavo.sdk.android.core.impl.DefaultSdkListener
import com.dordavo.sdk.android.core.log.SdkAndroidLog
import org.json.JSONObject
import kotlin.math.abs

/**
 * 插屏广告管线调度层（与 PipelineRewardManager 对称）。
 *
 * 同时加载 P1(DefaultMaxIntersititialListener) 和 P2(MultiAdUnitInterManager)，
 * 展示时主动对比两条管线的最新 ecpm，展示价值更高的那条。
 *
 * 作用：
 * - 同时管理 P1(单 ad unit) 和 P2(多 ad unit/瀑布流) 两条管线
 * - 展示时主动对比两条管线的最新 ecpm，择优展示；多维数据上报中带 ad_concurrent 标记是否有多广告同时竞争
 */
object PipelineInterManager {

    /**
     * Both pipeline managers log under this same tag, so their lines interleave under one log
     * filter.
     */
    private const val TAG = "MaxxSdk"

    // ==================== 初始化 ====================

    fun init() {
        // P1: 原有单 ad unit 插屏
        DefaultMaxIntersititialListener.init(SdkConfig.appLovinInterADUnitID())
        // P2: 多 ad unit 插屏（同时加载）
        MultiAdUnitInterManager.init()
        SdkAndroidLog.i(TAG, "PipelineInterManager init: pipeline1(single) + pipeline2(multi)")
    }

    // ==================== 展示 ====================

    fun showInterstitialAD(params: String) {
        // Selection runs before the ready check because the result carries both readiness flags;
        // when neither loader has an ad, the call only logs and returns, with no listener
        // callback.
        val result = selectHighValuePipeline()
        if (!result.p1Ready && !result.p2Ready) {
            SdkAndroidLog.i(TAG, "PipelineInterManager showInterstitialAD: no ad ready")
            return
        }

        // 多维数据打点：ad_concurrent=1 表示 P1+P2 同时有广告可选
        val finalParams = enrichPipelineInterParams(params, result)

        // ecpm is revenue per thousand impressions, so dividing the absolute gap by 1000 gives a
        // per-impression figure; e.g. P1 at 12.0 and P2 at 9.0 give a gap of 3.0 and pass 0.003,
        // while a lone ready loader passes 0.0.
        val interReward = result.p1p2EcpmDiff / 1000.0
        SdkAndroidLog.i(TAG, "PipelineInterManager showInterstitialAD: selected pipeline=${result.selectedPipeline}, ecpm=${result.ecpm}, inter_inter_revenue_diff=$interReward")
        when (result.selectedPipeline) {
            Pipeline.P1_SINGLE -> DefaultMaxIntersititialListener.showInterstitialAD(finalParams, interReward)
            Pipeline.P2_MULTI -> MultiAdUnitInterManager.showInterstitialAD(finalParams, interReward)
        }
    }

    /** 强插屏当激励发奖（由 PipelineRewardManager 路由调用，展示 P1/P2 中价值更高的一条） */
    fun showInterstitialAsReward(params: String, interReplaceReport: InterReplaceRewardReport? = null) {
        val result = selectHighValuePipeline()
        if (!result.p1Ready && !result.p2Ready) {
            SdkAndroidLog.i(TAG, "PipelineInterManager showInterstitialAsReward: no ad ready")
            // This path stands in for a rewarded ad, so an empty result is reported through the
            // rewarded-ad failure callback rather than silently dropped.
            DefaultSdkListener.onRewardedAdShowFailed()
            return
        }

        val finalParams = enrichPipelineInterParams(params, result)
        val interReward = result.p1p2EcpmDiff / 1000.0
        SdkAndroidLog.i(TAG, "PipelineInterManager showInterstitialAsReward: selected pipeline=${result.selectedPipeline}, ecpm=${result.ecpm}")
        when (result.selectedPipeline) {
            Pipeline.P1_SINGLE -> DefaultMaxIntersititialListener.showInterstitialAsReward(finalParams, interReplaceReport, interReward)
            Pipeline.P2_MULTI -> MultiAdUnitInterManager.showInterstitialAsReward(finalParams, interReplaceReport, interReward)
        }
    }

    /** 是否有可用插屏广告（任一管线有即可） */
    fun hasInterstitialAD(): Boolean {
        // Short-circuits, so the multi-unit loader is asked only when the single-unit one has
        // nothing ready.
        return DefaultMaxIntersititialListener.hasInterstitialAD() ||
                MultiAdUnitInterManager.hasInterstitialAD()
    }

    /** 最新插屏 ecpm（取 P1/P2 中较高的） */
    fun getLastInterEcpm(): Double {
        // A loader's ecpm counts only while it has an ad ready; with nothing ready on either side
        // the result is 0.0.
        val ecpm1 = if (DefaultMaxIntersititialListener.hasInterstitialAD()) DefaultMaxIntersititialListener.lastInterEcpm else 0.0
        val ecpm2 = if (MultiAdUnitInterManager.hasInterstitialAD()) MultiAdUnitInterManager.getLastInterEcpm() else 0.0
        return maxOf(ecpm1, ecpm2)
    }

    // ==================== 内部方法 ====================

    /**
     * 为插屏多维数据补充静态管线信息。
     *
     * ad_concurrent 含义：P1/P2 管线同时有可用广告 → 存在竞价/瀑布流重叠。
     */
    private fun enrichPipelineInterParams(params: String, result: PipelineSelectResult): String {
        // JSONObject throws on text that is not a JSON object; the catch then returns params
        // unchanged, so such input goes out without ad_concurrent.
        return try {
            val jo = JSONObject(params)
            // 1 only when both loaders were ready at selection time; a single ready loader gives
            // 0.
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
     * Readiness is read once, and those two flags drive the ecpm reads, the gap and the branch, so
     * one call works from a single snapshot.
     */
    private fun selectHighValuePipeline(): PipelineSelectResult {
        val p1Ready = DefaultMaxIntersititialListener.hasInterstitialAD()
        val p2Ready = MultiAdUnitInterManager.hasInterstitialAD()

        val ecpm1 = if (p1Ready) DefaultMaxIntersititialListener.lastInterEcpm else 0.0
        val ecpm2 = if (p2Ready) MultiAdUnitInterManager.getLastInterEcpm() else 0.0
        /**
         * The gap is set only when both are ready; otherwise it stays 0.0 instead of equalling the
         * lone loader's ecpm.
         */
        val diff = if (p1Ready && p2Ready) abs(ecpm1 - ecpm2) else 0.0

        when {
            // Ties go to P2: with both at 5.0, ecpm2 >= ecpm1 holds, P2_MULTI is chosen and the
            // gap is 0.0.
            p1Ready && p2Ready -> {
                // 两个都有：选价值更高的（≥ 而非 >）
                return if (ecpm2 >= ecpm1) {
                    SdkAndroidLog.i(TAG, "PipelineInterManager select: p2(multi) ecpm=$ecpm2 >= p1(single) ecpm=$ecpm1")
                    PipelineSelectResult(Pipeline.P2_MULTI, ecpm2, true, true, diff)
                } else {
                    SdkAndroidLog.i(TAG, "PipelineInterManager select: p1(single) ecpm=$ecpm1 > p2(multi) ecpm=$ecpm2")
                    PipelineSelectResult(Pipeline.P1_SINGLE, ecpm1, true, true, diff)
                }
            }
            p2Ready -> {
                SdkAndroidLog.i(TAG, "PipelineInterManager select: p2(multi) only ready, ecpm=$ecpm2")
                return PipelineSelectResult(Pipeline.P2_MULTI, ecpm2, false, true, diff)
            }
            p1Ready -> {
                SdkAndroidLog.i(TAG, "PipelineInterManager select: p1(single) only ready, ecpm=$ecpm1")
                return PipelineSelectResult(Pipeline.P1_SINGLE, ecpm1, true, false, diff)
            }
            else -> {
                // Both shown callers return before using selectedPipeline when both flags are
                // false, so P1_SINGLE with ecpm 0.0 here only fills the field.
                return PipelineSelectResult(Pipeline.P1_SINGLE, 0.0, false, false, diff)
            }
        }
    }
}
