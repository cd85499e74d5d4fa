/*
 * Keeps a pool of interstitial ad units keyed by an eCPM threshold ("pcb") and decides which one
 * to load and show. init parses the ad config once and builds configured units in descending
 * threshold order. It then loads the unit matching a stored pcb, or loads a default unit whose
 * first revenue sets the pcb. loadAdUnit checks and marks a unit as loading under a mutex,
 * recreates its MaxInterstitialAd after repeated unanswered requests, logs a request event and
 * loads, while a parallel 30-second timer clears a stuck loading flag. The show paths fall back to
 * the default unit when the active one is not ready, and stash per-show state (reward mode,
 * report, revenue diff) in volatile fields for later readers.
 */
package com.dordavo.sdk.android.ad.max.multi

import android.util.Log

import com.dordavo.sdk.android.ad.max.AdUtils
import com.dordavo.sdk.android.ad.max.InterReplaceRewardReport
import com.dordavo.sdk.android.ad.max.multi.inter.ConfiguredInterAdUnitListener
import com.dordavo.sdk.android.ad.max.multi.inter.DefaultInterAdUnitListener
import com.dordavo.sdk.android.ad.max.multi.inter.MultiInterAdUnitInstance
import com.dordavo.sdk.android.ad.max.multi.inter.MultiInterRevenueListener
import com.dordavo.sdk.android.config.AdConfig
import com.dordavo.sdk.android.config.AdTypeConfig
import com.dordavo.sdk.android.config.AdUnitConfig
import com.dordavo.sdk.android.config.SdkConfig
import com.dordavo.sdk.android.config.util.JsonUtil
import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.SdkManager
import com.dordavo.sdk.android.core.Utils
import com.dordavo.sdk.android.core.impl.DefaultSdkListener
import com.dordavo.sdk.android.core.log.SdkAndroidLog

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import kotlin.math.abs

import org.json.JSONObject

/**
 * AppLovin MAX 多ID策略管理器
 * 根据 ECPM 策略加载和管理不同的广告单元 ID
 */
object MultiAdUnitInterManager {
    
    /**
     * Filled once by init from the parsed config; tryLoadNextAdUnit uses its queue value as the
     * retry limit.
     */
    var interConfig: AdTypeConfig? = null
    /**
     * Non-default units only, sorted by descending threshold, so the first-match scans in
     * loadAdUnitByEcpm and tryLoadNextAdUnit pick the highest threshold that passes.
     */
    val configuredAdUnits = mutableListOf<MultiInterAdUnitInstance>()
    /**
     * Created lazily by loadInterDefaultUnit with threshold 0 and the default flag, and reused
     * after that; it is the fallback whenever no configured unit fits.
     */
    var defaultAdUnit: MultiInterAdUnitInstance? = null
    var currentLoadingAdUnit: MultiInterAdUnitInstance? = null
    /**
     * The unit whose ad the show methods display; hasInterstitialAD can swap it to defaultAdUnit
     * when only that one is ready.
     */
    var activeAdUnit: MultiInterAdUnitInstance? = null
    /**
     * Starts from the stored pcb; onDefaultAdUnitFirstLoaded writes it only while it is still
     * zero.
     */
    var latestPcb: Double = Utils.getLatestInterPcb()
    var currentRetry: Int = 0 // 加载重试次数 
    /**
     * Rebuilt from the JSON show params on every show call.
     */
    var extraParams: MutableMap<String, Any>? = null
    /**
     * Raw show params string; loadAdUnit also attaches it to request events.
     */
    var interdShowParams: String? = null
    var currentPcb: Double = 0.0
    var adShowTime: Int = 0
    var adShowTimeStart: Long = System.currentTimeMillis() // 广告展示起始时间
    /**
     * Set just before showAd and read once through takePendingInterInterRevenueDiffForImpression.
     */
    @Volatile
    private var pendingInterInterRevenueDiff: Double? = null
    @Volatile
    var pendingInterReplaceReport: InterReplaceRewardReport? = null
    @Volatile
    var useRewardCallbacks: Boolean = false
    
    /**
     * Serializes the check-then-mark-loading step in loadAdUnit with the timeout's clearing step,
     * so the two never interleave on one unit.
     */
    private val loadInterMutex = kotlinx.coroutines.sync.Mutex()

    // Token of the call that most recently started loading each ad unit.
    private val loadTokens = ConcurrentHashMap<MultiInterAdUnitInstance, Any>()
    
    /**
     * Guards init so the config parse and unit list building run only once.
     */
    @Volatile
    private var isInitialized = false

    /**
     * 初始化管理器
     */
    fun init() {
        // A second init call returns here, so configuredAdUnits is never filled twice.
        if (isInitialized) {
            SdkAndroidLog.i("MaxxSdk", "Already initialized")
            return
        }

        SdkAndroidLog.i("MaxxSdk", "Initializing MultiAdUnitInterManager")

        // 从配置获取广告单元 ID 列表 
        val configJson = Utils.getAdConfig()
        // A parse failure here propagates out of init before isInitialized is set, so a later call
        // tries again.
        val adConfig = JsonUtil.parseObject(configJson,AdConfig::class.java)
        interConfig = adConfig.inter
        
        // 根据 ecpm 阈值创建多个广告单元实例
        loadConfiguredList()

        isInitialized = true
    }

    /**
     * 根据配置创建广告单元列表，并按 pcb 开始加载
     */
    private fun loadConfiguredList() {
        // Any exception is logged and swallowed; units already added before the failure stay in
        // configuredAdUnits.
        try {
            val config = interConfig
            if (config == null) {
                SdkAndroidLog.i("MaxxSdk", "No inter config found")
                return
            }
            
            if (config.adUnits.isEmpty()) {
                SdkAndroidLog.i("MaxxSdk", "No ad units configured")
                return
            }
            
            // 创建 AdUnitConfig 列表
            val adUnitConfigs = config.adUnits
                .filter { it.adUnitId != defaultAdUnit?.config?.adUnitId }
                .map { adUnitVo ->
                AdUnitConfig(
                    adUnitId = adUnitVo.adUnitId,
                    ecpmThreshold = adUnitVo.ecpm,
                    defaultAdUnit = false
                )
            }
                .toMutableList()

            // Descending order matters for the first-match scans; for example thresholds 5, 10, 2
            // become 10, 5, 2.
            if (adUnitConfigs.size > 1){
                // 按 ecpm 阈值降序排序
                adUnitConfigs.sortByDescending { it.ecpmThreshold }
            }
            
            // 创建广告单元实例
            adUnitConfigs.forEach { unitConfig ->
                val instance = MultiInterAdUnitInstance(unitConfig)
                // Only the wrapper is created here; its MaxInterstitialAd is built later, when the
                // unit is first picked for loading.
                configuredAdUnits.add(instance)
                SdkAndroidLog.i("MaxxSdk", "Configured ad unit: ${unitConfig.adUnitId}, ecpm threshold: ${unitConfig.ecpmThreshold}")
            }
            
            // A stored pcb above zero picks a configured unit straight away; otherwise the default
            // unit is loaded so its first revenue can supply one.
            val interPcb = Utils.getLatestInterPcb()
            if (interPcb > 0) {
                latestPcb = interPcb
                currentPcb = interPcb
                // 按已有 pcb 选择广告单元加载
                loadAdUnitByEcpm(interPcb)
            }else{
                // 加载 pcb 数据
                loadInterDefaultUnit()
            }
        } catch (e: Exception) {
            Log.e("MaxxSdk", "Failed to load ad config", e)
        }
    }
    
    /**
     * 加载默认广告单元（id2），用于获取 pcb 数据
     */
    private fun loadInterDefaultUnit() {
        // Reuses the existing default instance instead of building a second one.
        if (defaultAdUnit != null) {
            loadAdUnit(defaultAdUnit!!)
            activeAdUnit = defaultAdUnit
            return
        }
        
        // Threshold 0 and defaultAdUnit = true mark it so that loadAdUnit, when it recreates the
        // ad, attaches DefaultInterAdUnitListener rather than the configured listener.
        val defaultAdUnitId = SdkConfig.appLovinInterADUnitID2()
        SdkAndroidLog.i("MaxxSdk", "Initializing default ad unit: $defaultAdUnitId")

        // 创建默认广告单元配置
        val unitConfig = AdUnitConfig(
            adUnitId = defaultAdUnitId,
            ecpmThreshold = 0.0,
            defaultAdUnit = true
        )
        
        // 创建默认广告单元实例
        val instance = MultiInterAdUnitInstance(unitConfig)
        defaultAdUnit = instance

        // 创建 MaxInterstitialAd 实例
        val maxInterstitialAd = com.applovin.mediation.ads.MaxInterstitialAd(defaultAdUnitId)
        maxInterstitialAd.setListener(DefaultInterAdUnitListener(instance))
        maxInterstitialAd.setRevenueListener(MultiInterRevenueListener)
        instance.interstitialAd = maxInterstitialAd
        
        // 加载广告
        loadAdUnit(instance)
        activeAdUnit = defaultAdUnit
    }
    
    /**
     * 设置展示参数（处理额外参数）
     */
    private fun setShowParams(params: String) {
        interdShowParams = params
        // 解析参数
        try {
            // Each top-level key is copied as is, with nested objects left as JSONObject values;
            // invalid JSON leaves an empty map while interdShowParams keeps the raw string.
            val jsonObject = JSONObject(params)
            extraParams = mutableMapOf<String, Any>().apply {
                jsonObject.keys().forEach { key ->
                    put(key, jsonObject.get(key))
                }
            }
        } catch (e: Exception) {
            extraParams = mutableMapOf()
        }
    }


    /**
     * 尝试重新加载广告
     */
    private fun tryReload() {
        // At most one load starts per call: the active unit is tried first, then the default unit,
        // and a unit that is already loading or ready is skipped.
        activeAdUnit?.let {
            if (!it.isLoading() && !it.isReady()) {
                loadAdUnit(it)
                return
            }
        }
        defaultAdUnit?.let {
            if (!it.isLoading() && !it.isReady()) {
                loadAdUnit(it)
                return
            }
        }
    }

    /**
     * 获取上次插屏广告 ECPM
     */
    fun getLastInterEcpm(): Double {
        // Returns 0.0 when no unit is active or when the active unit has no recorded eCPM.
        return activeAdUnit?.lastEcpm ?: 0.0
    }
    
    /**
     * 检查插屏广告是否已准备好
     */
    fun hasInterstitialAD(): Boolean {
        // 首先检查激活的广告单元
        activeAdUnit?.let {
            // Both the instance's own ready state and the SDK ad's isReady must hold, so an ad the
            // SDK has dropped does not count.
            if (it.isReady() && it.interstitialAd?.isReady == true) {
                return true
            }
        }
        
        // 然后检查 id2（默认）
        defaultAdUnit?.let {
            if (it.isReady() && it.interstitialAd?.isReady == true) {
                // 改用默认广告单元展示
                activeAdUnit = defaultAdUnit
                return true
            }
        }
        
        // When nothing is ready, this check also starts a reload in the background.
        tryReload()
        return false
    }

    /**
     * 加载广告单元
     */
    fun loadAdUnit(targetUnit: MultiInterAdUnitInstance) {
        // A fresh object per call gives each load its own identity, which the timeout uses to tell
        // its own load from a later one.
        val loadToken = Any()
        
        GlobalRef.mainScope.launch {
            loadInterMutex.withLock {
                // Each early return here leaves loadTokens untouched, so this call's timeout finds
                // no matching token and does nothing.
                if (targetUnit.isLoading()) {
                    SdkAndroidLog.i("MaxxSdk", "Ad unit ${targetUnit.config.adUnitId} is loading ${targetUnit.isLoading()}")
                    return@launch
                }

                if (targetUnit.isReady() && targetUnit.interstitialAd!!.isReady) {
                    SdkAndroidLog.i("MaxxSdk", "Ad unit ${targetUnit.config.adUnitId} is already ready ${targetUnit.isReady()} inter ready state ${targetUnit.interstitialAd!!.isReady}")
                    return@launch
                }

                // 已增加计数 且 没有回调时检测，达标时就尝试 release，
                val shouldReset = targetUnit.requestCountWithoutCallback >= 3
                if (targetUnit.interstitialAd == null || shouldReset) {
                    if (shouldReset) {
                        targetUnit.interstitialAd?.destroy()
                        val sdkContext = JSONObject().apply {
                            try {
                                put("sdk_ad_type", "interstitial")
                                put("sdk_ad_unit_id", targetUnit.config.adUnitId)
                                put("sdk_ad_is_multi_unit", true)
                            } catch (e: Exception) {
                            }
                        }
                        // Reports the reset as a tracking event with the unit id and type.
                        SdkManager.tdEventLog("sdk_ad_inst_reset", sdkContext.toString())
                    }
                    SdkAndroidLog.i("MaxxSdk", "Resetting ad unit ${targetUnit.config.adUnitId} due to requestCountWithNoCallback=${targetUnit.requestCountWithoutCallback}")
    
                    val maxInterstitialAd = com.applovin.mediation.ads.MaxInterstitialAd(targetUnit.config.adUnitId)
                    // The listener choice follows the config flag, so a rebuilt default unit keeps
                    // its default-unit callbacks.
                    if(targetUnit.config.defaultAdUnit){
                        maxInterstitialAd.setListener(DefaultInterAdUnitListener(targetUnit))
                    }else{
                        maxInterstitialAd.setListener(ConfiguredInterAdUnitListener(targetUnit))
                    }
                    // 设置广告变现监听器
                    maxInterstitialAd.setRevenueListener(MultiInterRevenueListener)
                    targetUnit.interstitialAd = maxInterstitialAd
                    targetUnit.reset()
                }
                // Marking the unit as loading inside the lock stops a concurrent call from passing
                // the isLoading check and loading it twice.
                targetUnit.loading()
                // Replaces any token from an earlier call, which disarms that call's timeout for
                // this unit.
                loadTokens[targetUnit] = loadToken
            }

            // TD 埋点：广告请求事件
            // 注意：插屏广告 toggle 统一读取 inter_request
            delay(300L)
            // Set after the delay and outside the lock, so it names the unit whose request is
            // about to be sent.
            currentLoadingAdUnit = targetUnit
            // The event is always built and passed on; the toggle only decides whether it is
            // reported through the tracking channel.
            val isToggleEnabled = SdkConfig.networkAdToggle("inter_request") == 1
            val extraNetworkAdParams = MultiAdUnitInterManager.interdShowParams
            AdUtils.logAdEvent(
                targetUnit.createAdEventContext(
                    action = "request",
                    params = extraNetworkAdParams ?: "",
                    reportTd = isToggleEnabled,
                    currentRetry = MultiAdUnitInterManager.currentRetry,
                    latestPcb = MultiAdUnitInterManager.latestPcb,
                    currentPcb = MultiAdUnitInterManager.currentPcb
                )
            )

            // Incremented on every request sent; this is the count that the reset rule above
            // compares against 3.
            targetUnit.increaseRequestCountWithoutCallback()
            SdkAndroidLog.i("MaxxSdk", "Loading ad unit: ${targetUnit.config.adUnitId}, requestCountWithNoCallback: ${targetUnit.requestCountWithoutCallback}")

            // Skipped if the ad object is null; the request event and the counter update have
            // already happened.
            targetUnit.interstitialAd?.loadAd()
        }

        // 添加超时加载
        GlobalRef.ioScope.launch {
            // The timeout starts at once on the IO scope, alongside the main-scope coroutine. It
            // clears isLoading only when this call started the load still in flight.
            delay(TimeUnit.SECONDS.toMillis(30))
            // Example: call A starts at 0 s and call B stores its token at 20 s, so A's timeout at
            // 30 s removes nothing and B's timeout at 50 s can still clear B's load.
            loadInterMutex.withLock {
                if (loadTokens.remove(targetUnit, loadToken) && targetUnit.isLoading()) {
                    Log.w("MaxxSdk", "Ad unit ${targetUnit.config.adUnitId} loading timeout")
                    targetUnit.setLoading(false)
                }
            }
        }
    }
    
    /**
     * 选择第一个阈值低于目标 ECPM 的广告单元并加载，无匹配时使用默认广告单元
     */
    fun loadAdUnitByEcpm(targetEcpm: Double) {
        // 找到匹配的广告单元
        var targetUnit: MultiInterAdUnitInstance? = null
        
        // With no configured units, every target value leads to the default unit.
        if (configuredAdUnits.isEmpty()) {
            SdkAndroidLog.i("MaxxSdk", "No configured ad units, using default inter")
            loadInterDefaultUnit()
            activeAdUnit = defaultAdUnit
            return
        }
        
        for (unit in configuredAdUnits) {
            // Strict comparison over the descending list: for thresholds 10, 5, 2, a target of 7
            // picks 5, while a target of exactly 2 matches nothing and falls back to the default.
            if (targetEcpm > unit.config.ecpmThreshold) {
                SdkAndroidLog.i("MaxxSdk", "ecpm ${targetEcpm} > threshold ${unit.config.ecpmThreshold}, selecting inter unit: ${unit.config.adUnitId}")
                targetUnit = unit
                break
            }
        }
        
        // A target at or below every threshold ends up on the default unit.
        if (targetUnit == null) {
            SdkAndroidLog.i("MaxxSdk", "target ECPM ${targetEcpm} not match using default inter ad unit")
            loadInterDefaultUnit()
            activeAdUnit = defaultAdUnit
            return
        }
        
        SdkAndroidLog.i("MaxxSdk", "Selected inter ad unit: ${targetUnit.config.adUnitId} for ECPM ${targetEcpm}")
        
        // 如果 MaxInterstitialAd 还没有初始化，先初始化
        if (targetUnit.interstitialAd == null) {
            // Built here with the configured listener because this unit is never the default one,
            // which was filtered out of the list.
            val maxInterstitialAd = com.applovin.mediation.ads.MaxInterstitialAd(targetUnit.config.adUnitId)
            maxInterstitialAd.setListener(ConfiguredInterAdUnitListener(targetUnit))
            // 设置广告变现监听器
            maxInterstitialAd.setRevenueListener(MultiInterRevenueListener)
            targetUnit.interstitialAd = maxInterstitialAd
        }
        // 加载广告
        loadAdUnit(targetUnit)
    }

    

    /**
     * 处理 id2 首次加载成功事件，用获取 pcb 定义匹配其它插屏
     */
    fun onDefaultAdUnitFirstLoaded(revenue: Double) {
        // Convert revenue to pcb
        val pcb = revenue * 1000
        // 宽松检测
        if (abs(latestPcb - 0.0) < 1e-7) {
            // Only the first recorded value is kept, while latestPcb is within 1e-7 of zero; for
            // example, revenue 0.0025 becomes pcb 2.5 and is saved, and later calls leave it
            // alone.
            latestPcb = pcb
            currentPcb = pcb   // 保存第一次 id2 的 pcb
            Utils.setLatestInterPcb(pcb)
            SdkAndroidLog.i("MaxxSdk", "Default inter ad unit loaded with ECPM: $pcb")
            
        }
    }

    /**
     * 展示插屏广告
     * @param interInterRevenueDiffForImpression 展示前暂存，供展示后取出使用
     */
    fun showInterstitialAD(params: String, interInterRevenueDiffForImpression: Double? = null) {
        // Clearing first means an early return leaves no stale diff for the impression path.
        setPendingInterInterRevenueDiffForImpression(null)
        SdkAndroidLog.i("MaxxSdk", "showInterstitialAD called")
        // A normal show resets reward mode, so callbacks from this display are not treated as a
        // reward.
        useRewardCallbacks = false
        pendingInterReplaceReport = null
        
        // This check may switch activeAdUnit to the default unit, or start a reload and return
        // false.
        if (!hasInterstitialAD()) {
            SdkAndroidLog.i("MaxxSdk", "No interstitial ad available")
            return
        }

        setShowParams(params)

        val activity = GlobalRef.activity
        // Without an activity, nothing is shown and no callback is raised.
        if (activity != null) {
            SdkAndroidLog.i("MaxxSdk", "Showing ad from unit: ${activeAdUnit?.config?.adUnitId}")
            // Set right before showAd so the value belongs to this impression only.
            setPendingInterInterRevenueDiffForImpression(interInterRevenueDiffForImpression)
            activeAdUnit?.interstitialAd?.showAd(activity)
        }
    }

    /**
     * 插屏代插激励入口
     * @param interInterRevenueDiffForImpression 展示前暂存，供展示后取出使用
     */
    fun showInterstitialAsReward(
        params: String,
        interReplaceReport: InterReplaceRewardReport? = null,
        interInterRevenueDiffForImpression: Double? = null
    ) {
        // Same stale-diff clearing as in showInterstitialAD.
        setPendingInterInterRevenueDiffForImpression(null)
        if (!hasInterstitialAD()) {
            // In reward mode the caller is told about the failure through the rewarded-show
            // failure callback.
            DefaultSdkListener.onRewardedAdShowFailed()
            return
        }
        // Stored before the activity check and rolled back below if the show cannot start.
        pendingInterReplaceReport = interReplaceReport
        setShowParams(params)
        val activity = GlobalRef.activity
        if (activity != null) {
            // Set before showAd so callbacks from this display are treated as reward callbacks.
            useRewardCallbacks = true
            SdkAndroidLog.i("MaxxSdk", "Showing inter as reward from unit: ${activeAdUnit?.config?.adUnitId}")
            setPendingInterInterRevenueDiffForImpression(interInterRevenueDiffForImpression)
            activeAdUnit?.interstitialAd?.showAd(activity)
        } else {
            // Undoes the reward state so the next show does not inherit it.
            useRewardCallbacks = false
            pendingInterReplaceReport = null
            setPendingInterInterRevenueDiffForImpression(null)
            DefaultSdkListener.onRewardedAdShowFailed()
        }
    }

    internal fun setPendingInterInterRevenueDiffForImpression(value: Double?) {
        pendingInterInterRevenueDiff = value
    }

    /** 取出并清空 */
    internal fun takePendingInterInterRevenueDiffForImpression(): Double? {
        // Take-once semantics: a second call returns null until a new value is set.
        val v = pendingInterInterRevenueDiff
        pendingInterInterRevenueDiff = null
        return v
    }

    /**
     * 尝试加载下一个广告单元
     */
    fun tryLoadNextAdUnit() {
        // Reaching the retry limit resets the retry count and loads the default unit.
        if (currentRetry >= interConfig!!.queue) {
            // 已达到最大重试次数，加载默认广告单元
            SdkAndroidLog.i("MaxxSdk", "Upon to limit retry, falling back to default")
            loadInterDefaultUnit()
            currentRetry = 0
            return
        }
        
        var targetUnit: MultiInterAdUnitInstance? = null
        for (unit in configuredAdUnits) {
            // 检查广告单元状态和 ECPM 阈值
            if (!unit.loadFailed && !unit.isReady() && !unit.isLoading()) {
                // Strict comparison: with latestPcb 5, a unit at threshold 5 is skipped and one at
                // 4 is picked.
                if (unit.config.ecpmThreshold < latestPcb) {
                    targetUnit = unit
                    break
                }
            }
        }
        
        // When every candidate is exhausted, loading falls back to the default unit and the retry
        // count restarts at 0.
        if (targetUnit == null) {
            SdkAndroidLog.i("MaxxSdk", "No more ad units to try, falling back to default")
            loadInterDefaultUnit()
            currentRetry = 0
            return
        }
        
        SdkAndroidLog.i("MaxxSdk", "Trying next ad unit: ${targetUnit.config.adUnitId} (ECPM threshold: ${targetUnit.config.ecpmThreshold})")
        
        // 如果 MaxInterstitialAd 还没有初始化，先初始化
        if (targetUnit.interstitialAd == null) {
            // Same lazy construction as in loadAdUnitByEcpm, with the configured-unit listener.
            val maxInterstitialAd = com.applovin.mediation.ads.MaxInterstitialAd(targetUnit.config.adUnitId)
            maxInterstitialAd.setListener(ConfiguredInterAdUnitListener(targetUnit))
            // 设置广告变现监听器
            maxInterstitialAd.setRevenueListener(MultiInterRevenueListener)
            targetUnit.interstitialAd = maxInterstitialAd
        }
        
        // 加载广告
        loadAdUnit(targetUnit)
    }
    
}
