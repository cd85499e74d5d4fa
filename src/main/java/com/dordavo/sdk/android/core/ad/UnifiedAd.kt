/*
 * Forwards every ad call unchanged to AdStrategyManager, so the outcome depends on that manager's
 * current strategy; @JvmStatic exposes each member as a static for Java callers.
 */
package com.dordavo.sdk.android.core.ad

import com.dordavo.sdk.android.core.ad.strategy.AdStrategyManager

object UnifiedAd {
    /**
     * Recomputed from AdStrategyManager on every read, not stored here.
     */
    @JvmStatic
    val currentStrategyName: String
        get() = AdStrategyManager.getCurrentStrategyName()

    @JvmStatic
    fun hasInterstitialAd(): Boolean = AdStrategyManager.hasInterstitialAd()

    @JvmStatic
    fun hasRewardAd(): Boolean = AdStrategyManager.hasRewardAd()

    @JvmStatic
    fun hideBannerAd() {
        AdStrategyManager.hideBannerAd()
    }

    @JvmStatic
    fun isInitialized(): Boolean = AdStrategyManager.isInitialized()

    @JvmStatic
    fun showBannerAd(params: String) {
        AdStrategyManager.showBannerAd(params)
    }

    @JvmStatic
    fun showDebugger() {
        AdStrategyManager.showDebugger()
    }

    @JvmStatic
    fun showInterstitialAd(params: String) {
        AdStrategyManager.showInterstitialAd(params)
    }

    @JvmStatic
    fun showRewardAd(params: String) {
        AdStrategyManager.showRewardAd(params)
    }
}
