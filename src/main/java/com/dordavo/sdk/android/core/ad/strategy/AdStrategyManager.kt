package com.dordavo.sdk.android.core.ad.strategy

import android.app.Activity
import android.util.Log
import com.dordavo.sdk.android.core.log.SdkAndroidLog
import com.dordavo.sdk.android.core.net.NetManager
import java.util.ServiceLoader
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay

/**
 * Selects an [IAdStrategy] implementation from the classpath via [ServiceLoader].
 *
 * Ad modules each register one or more implementations (see each ad module `META-INF/services`).
 *
 * The core does not depend on any specific ad module: when exactly one ad dependency
 * is present, ServiceLoader returns a single candidate and it is selected directly.
 * When multiple candidates are present, the enabled one with the highest priority is selected.
 */
object AdStrategyManager {

    /**
     * 当前初始化的策略
     */
    @Volatile
    private var currentStrategy: IAdStrategy? = null

    /**
     * Discover and pick the [IAdStrategy] implementation registered on the classpath.
     * - 0 candidates: returns null (no ad implementation present).
     * - 1 candidate: returns that implementation.
     * - >1 candidates: sorts them by descending priority and returns the first enabled one,
     *   or null if none is enabled.
     * 选择策略
     */
    private suspend fun selectStrategy(): IAdStrategy? {
        // 使用 ServiceLoader 扫描类路径上所有可用的广告实现。
        // 这种机制允许核心库（core）在不引入具体广告 SDK 的情况下编译运行，
        // 实现插件化架构。每个广告模块通过 META-INF/services 注册自己的实现类。
        val candidates = ServiceLoader.load(IAdStrategy::class.java).toList()
        return when {
            candidates.isEmpty() -> {
                Log.w("MaxxSdk", "AdStrategyManager: ServiceLoader found no IAdStrategy implementations")
                null
            }
            // A lone candidate is returned without calling isEnable, so it is used even if it
            // reports itself disabled.
            candidates.size == 1 -> {
                val only = candidates[0]
                SdkAndroidLog.i("MaxxSdk", "select target ad strategy: ${only.strategyName}")
                only
            }
            else -> {
                // 选择策略：优先根据 priority 降序选择
                    val sorted = candidates.sortedByDescending { it.priority }
                    val preferred = sorted.firstOrNull { it.isEnable() }
                    val selected = preferred?.strategyName ?: "none"
                    SdkAndroidLog.i(
                        "MaxxSdk",
                        "select target ad strategy: ${selected} " +
                                "(candidates by priority: ${sorted.joinToString { "${it.strategyName}=${it.priority}" }})"
                    )
                preferred
            }
        }
    }

    /**
     * With LOGIN_WAIT_ROUNDS this caps the login wait at 20 × 3 s = 60 s.
     */
    private const val LOGIN_WAIT_INTERVAL_SEC = 3L
    private const val LOGIN_WAIT_ROUNDS = 20

    /**
     * 初始化当前策略
     */
    suspend fun initializeStrategy(activity: Activity) {
        if (!NetManager.isLoginSuccess()) {
            SdkAndroidLog.i("MaxxSdk", "AdStrategyManager: sdk not login, spin until login (20 x 3s)")
            // Polls only after each sleep and stops early on success. If login never succeeds, the
            // loop just ends and strategy selection proceeds anyway.
            for (round in 0 until LOGIN_WAIT_ROUNDS) {
                delay(TimeUnit.SECONDS.toMillis(LOGIN_WAIT_INTERVAL_SEC))
                if (NetManager.isLoginSuccess()) break
            }
        }

        val strategy = selectStrategy()
        if (strategy == null) {
            Log.w("MaxxSdk", "AdStrategyManager: no IAdStrategy implementation found via ServiceLoader")
            return
        }
        SdkAndroidLog.i("MaxxSdk", "AdStrategyManager selected strategy: ${strategy.strategyName}")
        // This is stored before initialize runs, so isInitialized reports the strategy's own flag,
        // false until it finishes. If initialize throws, the strategy stays stored.
        currentStrategy = strategy
        strategy.initialize(activity)
    }

    /**
     * 是否已初始化
     */
    fun isInitialized(): Boolean {
        // False when no strategy was selected or the selected one has not finished initializing.
        return currentStrategy?.isInitialized() ?: false
    }

    /**
     * 获取当前策略名称
     */
    fun getCurrentStrategyName(): String {
        return currentStrategy?.strategyName ?: "None"
    }

    /**
     * 显示打开 Debug 调试页面
     */
    fun showDebugger() {
        if (!isInitialized()) return
        currentStrategy?.showDebugger() ?: Log.w("MaxxSdk", "No ad strategy initialized")
    }

    /**
     * 展示横幅广告
     * @param params 参数
     */
    fun showBannerAd(params: String) {
        if (!isInitialized()) return
        currentStrategy?.showBannerAd(params) ?: Log.w("MaxxSdk", "No ad strategy initialized")
    }

    /**
     * 隐藏横幅广告
     */
    fun hideBannerAd() {
        if (!isInitialized()) return
        currentStrategy?.hideBannerAd() ?: Log.w("MaxxSdk", "No ad strategy initialized")
    }

    /**
     * 展示插屏广告
     * @param params 参数
     */
    fun showInterstitialAd(params: String) {
        // Forwards to any selected strategy without the isInitialized check that the banner calls
        // make.
        currentStrategy?.showInterstitialAd(params) ?: Log.w("MaxxSdk", "No ad strategy initialized")
    }

    /**
     * 是否有可用的插屏广告
     */
    fun hasInterstitialAd(): Boolean {
        if (!isInitialized()) return false
        return currentStrategy?.hasInterstitialAd() ?: false
    }

    /**
     * 展示激励广告
     * @param params String 参数
     */
    fun showRewardAd(params: String) {
        currentStrategy?.showRewardAd(params) ?: Log.w("MaxxSdk", "No ad strategy initialized")
    }
    fun hasRewardAd(): Boolean {
        if (!isInitialized()) return false
        return currentStrategy?.hasRewardAd() ?: false
    }

}
