/*
 * Runs the MAX pipeline strategy and sets up the AppLovin SDK for it. isEnable passes only when
 * dualBiddingStrategy is absent or prefers the pipeline and is enabled. It also needs the reward
 * and inter toggles on, enough RAM for AdUtils' limit, and AdUtils.isWithinRegTimeLimit to agree.
 * initialize passes configureMultiAdUnit to AdUtils.initializeAppLovinSdk and then, in the
 * completion callback, marks itself initialized and launches the reward and interstitial pipeline
 * managers' init. The show and has calls forward to those managers.
 */
package com.dordavo.sdk.android.ad.max

import android.app.Activity
import android.util.Log

import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinSdkSettings
import com.dordavo.sdk.android.ad.max.pipeline.PipelineInterManager
import com.dordavo.sdk.android.ad.max.pipeline.PipelineRewardManager
import com.dordavo.sdk.android.ad.max.single.DefaultMaxBannerListener
import com.dordavo.sdk.android.config.AdConfig
import com.dordavo.sdk.android.config.util.JsonUtil
import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.Utils
import com.dordavo.sdk.android.core.ad.strategy.IAdStrategy
import com.dordavo.sdk.android.core.log.SdkAndroidLog

import kotlinx.coroutines.launch

import org.apache.commons.lang3.StringUtils

class MaxPipelineAdUnitStrategy : IAdStrategy {

    @Volatile
    private var initialized = false

    override val strategyName: String
        get() = "Max-Pipeline"

    override suspend fun isEnable(): Boolean {

        val adConfig = JsonUtil.parseObject(Utils.getAdConfig(), AdConfig::class.java)
        val dual = adConfig.dualBiddingStrategy
        // A missing dualBiddingStrategy does not block the check; an explicit preferPipeline=false
        // does.
        if (dual != null && !dual.preferPipeline) return false
        val sdkEnabled = if (dual != null) dual.enable else true
        if (!sdkEnabled) return false

        val reward = adConfig.reward
        val inter = adConfig.inter

        // Both formats must be present and toggled on, unlike the parallel strategy, which needs
        // only one secondary ID.
        if (reward == null || inter == null || !reward.toggle || !inter.toggle) return false

        // The RAM limit comes from AdUtils rather than from this class.
        val ramLimitGb = AdUtils.getConfiguredRamLimitGb()
        if (Utils.getTotalMemoryGb() < ramLimitGb) return false

        // This is the last gate, checked only after all cheaper checks have passed.
        return AdUtils.isWithinRegTimeLimit(adConfig, strategyName)
    }

    override fun initialize(activity: Activity) {
        if (initialized) {
            SdkAndroidLog.i("MaxxSdk", "$strategyName already initialized")
            return
        }
        SdkAndroidLog.i("MaxxSdk", "Initializing $strategyName (pipeline)")
        // configureMultiAdUnit is passed as a function reference in the list of settings callbacks
        // that AdUtils.initializeAppLovinSdk takes.
        AdUtils.initializeAppLovinSdk(activity, listOf(::configureMultiAdUnit)) {
            initialized = true
            Log.d("MaxxSdk", "$strategyName (pipeline) initialized successfully")
            GlobalRef.ioScope.launch {
                PipelineRewardManager.init()
                PipelineInterManager.init()
            }
        }
    }

    override fun isInitialized(): Boolean = initialized

    /**
     * Builds AppLovin extra parameters from the ad config, e.g. reward units A,B and inter unit C
     * give disable_b2b_ad_unit_ids "A,B,C" and disable_auto_retry_ad_formats with the REWARDED and
     * INTERSTITIAL labels joined by a comma. A blank config or null settings sets nothing.
     */
    fun configureMultiAdUnit(appLovinSdkSettings: AppLovinSdkSettings?) {
        val disabledAdUnitIds: MutableList<String> = ArrayList()
        val disabledRetryAdFormats: MutableList<String> = ArrayList()

        val adConfigJson = Utils.getAdConfig()
        if (StringUtils.isNotBlank(adConfigJson)) {
            val adConfig = JsonUtil.parseObject(adConfigJson, AdConfig::class.java)
            val reward = adConfig.reward
            if (reward != null && reward.toggle) {
                // Every adUnitId of a toggled-on format is added, with no deduplication across
                // reward and inter.
                disabledAdUnitIds.addAll(reward.adUnits.map { it.adUnitId })
                disabledRetryAdFormats.add(MaxAdFormat.REWARDED.label.toString())
            }
            val inter = adConfig.inter
            if (inter != null && inter.toggle) {
                disabledAdUnitIds.addAll(inter.adUnits.map { it.adUnitId })
                disabledRetryAdFormats.add(MaxAdFormat.INTERSTITIAL.label.toString())
            }
        }
        // Each parameter is written only when its list has entries, so an empty value is never
        // set.
        if (disabledAdUnitIds.isNotEmpty()) {
            appLovinSdkSettings?.setExtraParameter(
                "disable_b2b_ad_unit_ids",
                disabledAdUnitIds.joinToString(",")
            )
        }
        if (disabledRetryAdFormats.isNotEmpty()) {
            appLovinSdkSettings?.setExtraParameter(
                "disable_auto_retry_ad_formats",
                disabledRetryAdFormats.joinToString(",")
            )
        }
    }

    override fun hasRewardAd() = PipelineRewardManager.hasRewardAD()

    override fun showRewardAd(params: String) {
        PipelineRewardManager.showReward(params)
    }

    override fun hasInterstitialAd() = PipelineInterManager.hasInterstitialAD()

    override fun showInterstitialAd(params: String) {
        PipelineInterManager.showInterstitialAD(params)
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

    override val priority: Int
        get() = 15

}
