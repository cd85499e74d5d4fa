/*
 * Lowest-priority ad strategy that always reports itself enabled and routes interstitial, reward
 * and banner calls to the single-unit default listeners. initialize() starts AppLovin through
 * AdUtils. When the completion callback runs, it marks the strategy initialized and then sets up
 * the reward and interstitial listeners on the IO scope with ad unit IDs from SdkConfig. Until
 * then, isInitialized() returns false.
 */
package com.dordavo.sdk.android.ad.max

import android.app.Activity
import android.util.Log
import com.dordavo.sdk.android.ad.max.single.DefaultMaxBannerListener
import com.dordavo.sdk.android.ad.max.single.DefaultMaxIntersititialListener
import com.dordavo.sdk.android.ad.max.single.DefaultMaxRewardListener
import com.dordavo.sdk.android.config.SdkConfig
import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.ad.strategy.IAdStrategy
import com.dordavo.sdk.android.core.log.SdkAndroidLog
import kotlinx.coroutines.launch

/**
 * 默认 AD 策略实现
 * 该策略是整个 SDK 的兜底方案，优先级最低（0）
 * 确保在其他策略不可用时，始终有一个可用的广告策略
 */
open class MaxDefaultAdStrategy: IAdStrategy {

    /**
     * Volatile so that a write from the initialization callback is visible to any thread reading
     * isInitialized().
     */
    @Volatile
    private var initialized = false

    override val priority: Int get() {
        // 优先级为 0，作为兜底方案
        // 确保其他策略优先于默认策略
        return 0
    }

    override val strategyName: String get() {
        return "Max-Default"
    }

    override fun isInitialized(): Boolean {
        return initialized
    }

    override suspend fun isEnable(): Boolean {
        // 默认策略始终可用
        // 能走到兜底策略，说明其他策略都不可用
        return true
    }

    override fun initialize(activity: Activity) {
        // The flag is set only inside the completion callback, so this early return happens only
        // after initialization has finished.
        if (initialized) {
            SdkAndroidLog.i("MaxxSdk", "$strategyName already initialized")
            return
        }

        SdkAndroidLog.i("MaxxSdk","Initializing $strategyName")

        AdUtils.initializeAppLovinSdk(activity) {
            // 标记为已初始化
            initialized = true

            Log.d("MaxxSdk", "$strategyName initialized successfully")

            // 初始化完成后，在 IO 协程中初始化激励和插屏广告
            GlobalRef.ioScope.launch {
                DefaultMaxRewardListener.init(SdkConfig.appLovinRewardADUnitID())
                DefaultMaxIntersititialListener.init(SdkConfig.appLovinInterADUnitID())
            }
        }
    }

    override fun showInterstitialAd(params: String) {
        DefaultMaxIntersititialListener.showInterstitialAD(params)
    }

    override fun hasInterstitialAd(): Boolean {
        return DefaultMaxIntersititialListener.hasInterstitialAD()
    }

    override fun showRewardAd(params: String) {
        DefaultMaxRewardListener.showReward(params)
    }

    override fun hasRewardAd(): Boolean {
        return DefaultMaxRewardListener.hasRewardAD()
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

}
