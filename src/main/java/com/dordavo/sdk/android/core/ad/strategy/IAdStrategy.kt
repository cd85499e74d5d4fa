package com.dordavo.sdk.android.core.ad.strategy

import android.app.Activity

/**
 * Contract exposed by each concrete ad backend.
 *
 * Ad modules each provide one or more implementations registered with
 * `ServiceLoader<IAdStrategy>` via `META-INF/services/com.dordavo.sdk.android.core.ad.strategy.IAdStrategy`.
 *
 * 广告策略接口，由每个广告模块按需提供一个或多个实现。
 *
 */
interface IAdStrategy {

    /**
     * Human-readable name of the ad backend.
     * Used in logs.
     * 广告策略名字
     */
    val strategyName: String

    /**
     * 检查策略是否启用
     */
    suspend fun isEnable(): Boolean

    // 根据权重或配置新增的选择优先级（数值越大优先级越高），默认0优先级展示
    val priority: Int
        get() = 0

    /**
     * 初始化方法, 对应的广告SDK初始化
     * @param activity Activity 参数
     */
    fun initialize(activity: Activity)

    /**
     * 检查是否已经初始化
     */
    fun isInitialized(): Boolean

    /**
     * 展示调试页面
     */
    fun showDebugger()

    /**
     * 展示横幅广告
     * @param params 参数
     */
    fun showBannerAd(params : String)
    /**
     * 隐藏横幅广告
     */
    fun hideBannerAd()

    /**
     * 展示插屏广告
     * @param params 参数
     */
    fun showInterstitialAd(params : String)
    /**
     * 检查是否有插屏广告
     */
    fun hasInterstitialAd(): Boolean

    /**
     * 展示激励广告
     * @param params String 参数
     */
    fun showRewardAd(params: String)
    /**
     * 检查是否有激励广告
     */
    fun hasRewardAd(): Boolean
}
