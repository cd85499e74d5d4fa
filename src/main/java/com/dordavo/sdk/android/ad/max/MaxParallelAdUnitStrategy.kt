/*
 * Decides whether the MAX parallel strategy may run, starts the AppLovin SDK once, and then hands
 * rewarded and interstitial work to ParallelRewardManager and ParallelInterManager. isEnable needs
 * at least one secondary ad unit ID, total RAM at or above the configured limit, and
 * dualBiddingStrategy not switched off. initialize sets the initialized flag only inside the SDK
 * completion callback, and only then launches the two managers' init. The has/show calls forward
 * to those managers, and banner calls go to DefaultMaxBannerListener.
 */
package com.dordavo.sdk.android.ad.max

import android.app.Activity
import android.util.Log

import com.dordavo.sdk.android.ad.max.parallel.ParallelInterManager
import com.dordavo.sdk.android.ad.max.parallel.ParallelRewardManager
import com.dordavo.sdk.android.ad.max.single.DefaultMaxBannerListener
import com.dordavo.sdk.android.config.AdConfig
import com.dordavo.sdk.android.config.SdkConfig
import com.dordavo.sdk.android.config.util.JsonUtil
import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.Utils
import com.dordavo.sdk.android.core.ad.strategy.IAdStrategy
import com.dordavo.sdk.android.core.log.SdkAndroidLog

import kotlinx.coroutines.launch

import org.apache.commons.lang3.StringUtils

/**
 * 双广告单元并行策略
 *
 * 启用条件:
 * 1. appLovinRewardADUnitID2 与 appLovinInterADUnitID2 至少配置其一
 * 2. 总 RAM >= ramLimit (默认 4GB)
 * 3. dualBiddingStrategy 未关闭
 *
 * 初始化完成后加载 ParallelRewardManager / ParallelInterManager。
 */
class MaxParallelAdUnitStrategy : IAdStrategy {
    /**
     * Volatile because the flag is written from the SDK completion callback and read by
     * isInitialized on other threads. It stays false until that callback runs, so the early return
     * in initialize only covers calls made after the SDK has finished.
     */
    @Volatile
    private var initialized = false

    override val strategyName: String
        get() = "Max-Parallel"

    override suspend fun isEnable(): Boolean {
        val rewardId2 = SdkConfig.appLovinRewardADUnitID2()
        val interId2 = SdkConfig.appLovinInterADUnitID2()
        // Only both IDs empty disables the strategy; one configured ID is enough to go on to the
        // RAM and config checks.
        if (rewardId2.isEmpty() && interId2.isEmpty()) {
            SdkAndroidLog.i("MaxxSdk", "$strategyName disabled: no secondary ad unit IDs configured")
        } else  {
            // Falls back to DEFAULT_RAM_LIMIT_GB when the config is blank, has no
            // dualBiddingStrategy, or fails to parse.
            val ramLimitGb = getConfiguredRamLimitGb()
            val totalRamGb = Utils.getTotalMemoryGb()
            val adConfig = JsonUtil.parseObject(
                Utils.getAdConfig(),
                AdConfig::class.java
            )
            val bidCfg = adConfig.dualBiddingStrategy
            // A config without dualBiddingStrategy counts as enabled.
            val sdkEnabled = if (bidCfg != null) bidCfg.enable else true
            // Both conditions must hold, e.g. 3.70 GB total against a 4 GB limit gives false even
            // when enable is true.
            val enable = sdkEnabled && totalRamGb >= ramLimitGb
            SdkAndroidLog.i("MaxxSdk", "$strategyName isEnable=$enable totalRam=${String.format("%.2f", totalRamGb)}GB ramLimit=${ramLimitGb}GB")

            return enable
        }
        return false
    }

    // 读取 dualBiddingStrategy.minRamGb,失败时使用默认值
    private suspend fun getConfiguredRamLimitGb(): Int {
        // Kept when the config JSON is blank, has no dualBiddingStrategy, or parsing throws.
        var ramLimitGb = DEFAULT_RAM_LIMIT_GB
        try {
            val adConfigJson = Utils.getAdConfig()
            if (StringUtils.isNotBlank(adConfigJson)) {
                val bidCfg = JsonUtil.parseObject(adConfigJson, AdConfig::class.java).dualBiddingStrategy
                if (bidCfg != null) {
                    // minRamGb is used as-is, so a value of 0 lets any device pass the RAM check.
                    ramLimitGb = bidCfg.minRamGb
                }
            }
        } catch (e: Exception) {
            Log.w("MaxxSdk", "$strategyName: failed to read ramLimit, using default", e)
        }
        return ramLimitGb
    }

    override fun initialize(activity: Activity) {
        if (initialized) {
            SdkAndroidLog.i("MaxxSdk", "$strategyName already initialized")
            return
        }
        SdkAndroidLog.i("MaxxSdk", "Initializing $strategyName")
        // The lambda runs once the SDK reports it is ready, and only then are the ad managers
        // started.
        AdUtils.initializeAppLovinSdk(activity) {
            initialized = true
            Log.d("MaxxSdk", "$strategyName initialized successfully")
            // 加载
            GlobalRef.ioScope.launch {
                ParallelRewardManager.init()
                ParallelInterManager.init()
            }
        }
    }

    override fun isInitialized(): Boolean = initialized

    // === 广告展示接口 ===

    override fun hasRewardAd(): Boolean = ParallelRewardManager.hasRewardAD()

    override fun showRewardAd(params: String) {
        ParallelRewardManager.showReward(params)
    }

    override fun hasInterstitialAd(): Boolean = ParallelInterManager.hasInterstitialAD()

    override fun showInterstitialAd(params: String) {
        ParallelInterManager.showInterstitialAD(params)
    }

    override fun showBannerAd(params: String) {
        DefaultMaxBannerListener.showBannerAD(params)
    }

    override fun hideBannerAd() {
        DefaultMaxBannerListener.hideBannerAD()
    }

    override fun showDebugger() {
        AdUtils.showAppLovinDebugger()
    }

    /**
     * Pipeline uses 15, so the two strategies can be ranked by this value.
     */
    override val priority: Int
        get() = 10

    companion object {
        private const val DEFAULT_RAM_LIMIT_GB = 4
    }

}
