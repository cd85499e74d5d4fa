/*
 * Priority-12 ad strategy that is enabled only when the stored ad config turns on both reward and
 * interstitial and AdUtils accepts the registration time limit. It sends those formats to the
 * multi-unit managers, while banners still go to the default banner listener. initialize() passes
 * configureMultiAdUnit, which writes extra parameters into an AppLovinSdkSettings, to
 * AdUtils.initializeAppLovinSdk. The completion callback then sets the initialized flag and starts
 * the reward and interstitial managers on the IO scope. isEnable and configureMultiAdUnit each
 * re-read the ad config from Utils on every call.
 */
package com.dordavo.sdk.android.ad.max

import android.app.Activity
import android.util.Log
import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinSdkSettings
import com.dordavo.sdk.android.ad.max.multi.MultiAdUnitInterManager
import com.dordavo.sdk.android.ad.max.multi.MultiAdUnitRewardManager
import com.dordavo.sdk.android.ad.max.single.DefaultMaxBannerListener
import com.dordavo.sdk.android.config.AdConfig
import com.dordavo.sdk.android.config.util.JsonUtil
import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.Utils
import com.dordavo.sdk.android.core.ad.strategy.IAdStrategy
import com.dordavo.sdk.android.core.log.SdkAndroidLog
import kotlinx.coroutines.launch
import org.apache.commons.lang3.StringUtils

/**
 * 多Interstitial/Reward 广告策略实现
 * 该策略通过配置多个广告单元 ID 加载广告
 * 优先级为 12，比默认策略（0）更优先
 */
open class MaxMultiAdUnitStrategy: IAdStrategy {

    @Volatile
    private var initialized = false

    override val priority: Int get() {
        // 优先级为 12，比默认策略（0）更优先
        return 12
    }

    override val strategyName: String get() {
        return "Max-MultiAdUnit"
    }

    override fun isInitialized(): Boolean {
        return initialized
    }

    override suspend fun isEnable(): Boolean {
        // 从配置中读取广告设置，判断是否启用多广告单元策略
        val adConfigJson = Utils.getAdConfig()
        // With no ad config stored this is "{}", which parses to a config with every field null.
        // configureMultiAdUnit checks for blank before parsing.
        val adConfig = JsonUtil.parseObject(adConfigJson, AdConfig::class.java)

        // 仅当 inter 和 reward 都开启时，才启用此策略
        if (
            adConfig.reward?.toggle != true ||
            adConfig.inter?.toggle != true
        ) {
            // A missing section counts as off, since a null toggle is not equal to true.
            return false
        }

        // 检查注册时间限制
        return AdUtils.isWithinRegTimeLimit(adConfig, strategyName)
    }

    /**
     * Builds two comma-separated values from the ad config. The ad unit IDs of every enabled
     * reward and inter section go into disable_b2b_ad_unit_ids, and those sections' format labels
     * go into disable_auto_retry_ad_formats. Example: reward enabled with units A and B and inter
     * off gives "A,B" and only the rewarded label. A blank config, null settings or no enabled
     * section sets nothing.
     */
    private fun configureMultiAdUnit(settings: AppLovinSdkSettings?) {
        val b2bAdUnitIds = mutableListOf<String>()
        val disabledAutoLoadFormat = mutableListOf<String>()
        val adConfigJson = Utils.getAdConfig()
        if (StringUtils.isNotBlank(adConfigJson)) {
            val adConfig = JsonUtil.parseObject(adConfigJson, AdConfig::class.java)
            val reward = adConfig.reward
            if (reward?.toggle == true) {
                val rewards = reward.adUnits
                // IDs are appended as listed, so an ID present in both sections appears twice in
                // the joined value.
                b2bAdUnitIds.addAll(
                    rewards.map { it.adUnitId }
                )
                disabledAutoLoadFormat.add(MaxAdFormat.REWARDED.label.toString())
            }

            val inter = adConfig.inter
            if (inter?.toggle == true) {
                val interstitialAdUnits = inter.adUnits
                b2bAdUnitIds.addAll(
                    interstitialAdUnits.map { it.adUnitId }
                )
                disabledAutoLoadFormat.add(MaxAdFormat.INTERSTITIAL.label.toString())
            }
        }

        if (b2bAdUnitIds.isNotEmpty()) {
            settings?.let {
                // 传入配置中的广告单元 ID
                it.setExtraParameter(
                    "disable_b2b_ad_unit_ids",
                    b2bAdUnitIds.joinToString(",")
                )
            }
        }

        if (disabledAutoLoadFormat.isNotEmpty()) {
            settings?.let {
                // 为已开启的广告格式关闭自动重试
                it.setExtraParameter(
                    "disable_auto_retry_ad_formats",
                    disabledAutoLoadFormat.joinToString(",")
                )
            }
        }
    }

    override fun initialize(activity: Activity) {
        if (initialized) {
            SdkAndroidLog.i("MaxxSdk", "$strategyName already initialized")
            return
        }

        SdkAndroidLog.i("MaxxSdk", "Initializing $strategyName")

        // The configure step is handed over as a one-element list of function references for
        // AdUtils to invoke.
        AdUtils.initializeAppLovinSdk(activity, listOf(::configureMultiAdUnit)) {
            // 标记为已初始化
            initialized = true

            Log.d("MaxxSdk", "$strategyName initialized successfully")

            // 初始化完成后，在 IO 协程中初始化激励和插屏广告管理器
            GlobalRef.ioScope.launch {
                // The reward manager's init is called before the interstitial manager's,
                // sequentially within a single coroutine.
                MultiAdUnitRewardManager.init()
                MultiAdUnitInterManager.init()
            }
        }
    }

    override fun showInterstitialAd(params: String) {
        MultiAdUnitInterManager.showInterstitialAD(params)
    }

    override fun hasInterstitialAd(): Boolean {
        return MultiAdUnitInterManager.hasInterstitialAD()
    }

    override fun showRewardAd(params: String) {
        MultiAdUnitRewardManager.showReward(params)
    }

    override fun hasRewardAd(): Boolean {
        return MultiAdUnitRewardManager.hasRewardAD()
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
