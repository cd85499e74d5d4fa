/*
 * Chooses which rewarded ad to show across one or two AppLovin MAX rewarded ad units, and whether
 * a loaded interstitial should stand in for it. init() always builds a listener for the primary
 * unit, and builds a second one only when a second unit ID is set and the dual bidding flag is on;
 * otherwise it marks the manager single-path. showReward() takes the ready listener with the
 * higher last eCPM and weighs it against ParallelInterManager's interstitial. It then adds
 * ad_concurrent to the params and hands off to whichever ad wins. init() must run first; until
 * then no reward is reported as available.
 */
package com.dordavo.sdk.android.ad.max.parallel

import android.util.Log
import com.dordavo.sdk.android.ad.max.InterReplaceRewardReport
import com.dordavo.sdk.android.ad.max.RewardShowParams
import com.dordavo.sdk.android.config.AdConfig
import com.dordavo.sdk.android.config.SdkConfig
import com.dordavo.sdk.android.config.util.JsonUtil
import com.dordavo.sdk.android.core.Utils
import com.dordavo.sdk.android.core.impl.DefaultSdkListener
import com.dordavo.sdk.android.core.log.SdkAndroidLog
import org.apache.commons.lang3.StringUtils
import org.json.JSONObject

/**
 * 激励广告并行协调器。
 *
 * 双路激励广告的协调者：
 * - 第二路广告位非空 && dualBiddingStrategy.enable=true：双路模式
 * - 否则：单路主路模式（ad_concurrent=0）
 */
object ParallelRewardManager {

    /**
     * The mode is fixed once by init(). Before init() runs, adConcurrent stays true and no ad is
     * ready.
     */
    private const val TAG = "MaxxSdk"

    private var adConcurrent: Boolean = true

    /**
     * Only init() assigns this; hasRewardAD() and selectHighValueListener() check isInitialized,
     * so calls made before init() report no ad instead of throwing.
     */
    private lateinit var primaryListener: ParallelRewardAdListener
    /**
     * Stays null in single-path mode, so every use goes through a safe call that falls back to
     * false.
     */
    private var secondaryListener: ParallelRewardAdListener? = null

    /**
     * 判断 dualBiddingStrategy.enable 是否为 true，控制双路是否启用。
     */
    private fun isDualBiddingEnabled(): Boolean {
        // Any failure while reading or parsing the config, not only a missing flag, yields false,
        // which sends init() down the single-path branch.
        return try {
            val adConfig = Utils.getAdConfig()
            if (StringUtils.isBlank(adConfig)) return false
            val config = JsonUtil.parseObject(adConfig!!, AdConfig::class.java)
            // A missing strategy object and a null enable both compare unequal to true, so only an
            // explicit true turns dual mode on.
            config.dualBiddingStrategy?.enable == true
        } catch (e: Exception) {
            Log.w(TAG, "ParallelRewardManager: failed to read dualBiddingStrategy, defaulting to disabled", e)
            false
        }
    }

    fun init() {
        val primaryId = SdkConfig.appLovinRewardADUnitID()
        val secondaryId = SdkConfig.appLovinRewardADUnitID2()
        
        // 确保 primaryListener 一定被初始化
        primaryListener = ParallelRewardAdListener(primaryId).apply { init() }
        
        // Because && short-circuits, the config is read only when the second ID is non-empty.
        if (secondaryId.isNotEmpty() && isDualBiddingEnabled()) {
            secondaryListener = ParallelRewardAdListener(secondaryId).apply { init() }
            SdkAndroidLog.i(TAG, "ParallelRewardManager init: primary=$primaryId, secondary=$secondaryId")
        } else {
            adConcurrent = false
            // The log message calls isDualBiddingEnabled() again, so the config is read and parsed
            // a second time here.
            SdkAndroidLog.i(
                TAG,
                "ParallelRewardManager init: primary=$primaryId, secondary=N/A" +
                    " (id_empty=${secondaryId.isEmpty()}, dualBidding=${isDualBiddingEnabled()})"
            )
        }
    }

    fun hasRewardAD(): Boolean {
        if (!::primaryListener.isInitialized) return false
        // Either unit having an ad counts; in single-path mode the secondary term is always false.
        return primaryListener.hasAd() || (secondaryListener?.hasAd() ?: false)
    }

    /**
     * 展示激励广告；插屏更合适时以插屏代替激励。
     *
     * @param params 外部传入的 params
     */
    fun showReward(params: String) {
        // 1. 解析 forceInter 参数
        val forceInter = RewardShowParams.parseForceInter(params)
        // 2. 选择高 ECPM 广告
        val highValueResult = selectHighValueListener()
        val bestRewardListener = highValueResult.listener
        val rewardNotReady = bestRewardListener == null
        // With nothing ready this is 0.0, so a loaded interstitial then wins through
        // rewardNotReady anyway.
        val rewardEcpm = bestRewardListener?.lastEcpm ?: 0.0
        // 获取插屏广告
        val interEcpm = ParallelInterManager.getLastInterEcpm()
        val hasInterstitialAD = ParallelInterManager.hasInterstitialAD()
        // 3. 竞争逻辑：reward没填充 或 forceInter=true 或 interEcpm > rewardEcpm → 用插屏填充
        val useInterAsReward = hasInterstitialAD && (rewardNotReady || forceInter || interEcpm > rewardEcpm)
        // If params is not a JSON object it is passed on unchanged, without ad_concurrent.
        val paramsWithArg = try {
            val json = JSONObject(params)
            json.put("ad_concurrent", if (adConcurrent) 1 else 0)
            json.toString()
        } catch (_: Exception) {
            params
        }
        // Example: interstitial loaded at eCPM 20, best reward at 15, forceInter false, so the
        // reason is ecpm_higher and the report carries (20 - 15) / 1000 = 0.005. With no
        // interstitial loaded the reward path is taken even when forceInter is true.
        if (useInterAsReward) {
            // 使用插屏作为激励填充
            val reason = when {
                rewardNotReady -> "reward_not_ready"
                forceInter -> "force_inter"
                else -> "ecpm_higher"
            }
            // Dividing eCPM by 1000 turns a per-thousand rate into a per-impression revenue
            // figure.
            SdkAndroidLog.i(TAG, "ParallelRewardManager showReward: use inter as reward (reason=$reason, interRevenue=${interEcpm / 1000.0}, rewardRevenue=${rewardEcpm / 1000.0})")
            ParallelInterManager.showInterstitialAsReward(
                paramsWithArg, InterReplaceRewardReport(reason, (interEcpm - rewardEcpm) / 1000.0)
            )
            return
        }
        // Reached only when no interstitial can stand in and no reward is ready; the failure goes
        // to the default SDK listener.
        if (bestRewardListener == null) {
            SdkAndroidLog.i(TAG, "ParallelRewardManager showReward: no ad ready")
            DefaultSdkListener.onRewardedAdShowFailed()
            return
        }

        // 4. 记录所选广告及 primary 和 secondary 的 ECPM 差值
        SdkAndroidLog.i(
            TAG,
            "ParallelRewardManager showReward: selected ecpm=${bestRewardListener.lastEcpm}" +
                ", primary_secondary_ecpm_diff=${highValueResult.primarySecondaryEcpmDiff}"
        )

        // 5. 展示所选激励广告
        bestRewardListener.showAd(paramsWithArg, highValueResult.primarySecondaryEcpmDiff / 1000.0, null)
    }

    /**
     * Only ready listeners take part; one that is not ready counts as eCPM 0.0 and cannot be
     * chosen. Example: primary 12 and secondary 15 both ready gives secondary with diff 3; primary
     * ready alone gives primary with diff 0.
     */
    private fun selectHighValueListener(): HighValueResult {
        if (!::primaryListener.isInitialized) return HighValueResult(null, 0.0)
        val primaryReady = primaryListener.isReady()
        val secondaryReady = secondaryListener?.isReady() ?: false
        val primaryEcpm = if (primaryReady) primaryListener.lastEcpm else 0.0
        // The !! relies on secondaryReady being true only when secondaryListener was non-null.
        val secondaryEcpm = if (secondaryReady) secondaryListener!!.lastEcpm else 0.0
        // 计算 primary 和 secondary 的 ECPM 差值
        // 只有双路广告都有时才计算，否则差值为0
        val ecpmDiff = if (primaryReady && secondaryReady) {
            Math.abs(primaryEcpm - secondaryEcpm)
        } else {
            0.0
        }

        // 比较 primary 和 secondary 的 ECPM
        val bestListener = when {
            primaryReady && secondaryReady -> {
                // The secondary unit must be strictly higher, so a tie goes to the primary unit.
                if (secondaryListener!!.lastEcpm > primaryListener.lastEcpm) {
                    secondaryListener
                } else {
                    primaryListener
                }
            }
            primaryReady -> primaryListener
            secondaryReady -> secondaryListener
            else -> null
        }

        return HighValueResult(bestListener, ecpmDiff)
    }

    private data class HighValueResult(
        val listener: ParallelRewardAdListener?,
        val primarySecondaryEcpmDiff: Double
    )
}
