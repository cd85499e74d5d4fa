/*
 * Picks, loads and shows rewarded ads across several ad units ranked by eCPM threshold, with a
 * default unit as fallback. init parses the reward config once, builds configuredAdUnits in
 * descending threshold order and starts the first load, chosen from the stored latestPcb or else
 * the default unit. loadAdUnit runs each load check behind a mutex, rebuilds a unit's
 * MaxRewardedAd after repeated requests with no callback, and arms a 30-second guard for a stuck
 * loading flag. showReward may hand the slot to an interstitial; otherwise it stores
 * per-impression revenue diffs that the take functions read and clear.
 */
package com.dordavo.sdk.android.ad.max.multi

import android.util.Log

import com.applovin.mediation.ads.MaxRewardedAd
import com.dordavo.sdk.android.ad.max.AdUtils
import com.dordavo.sdk.android.ad.max.InterReplaceRewardReport
import com.dordavo.sdk.android.ad.max.RewardShowParams
import com.dordavo.sdk.android.ad.max.multi.reward.ConfiguredRewardAdUnitListener
import com.dordavo.sdk.android.ad.max.multi.reward.DefaultRewardAdUnitListener
import com.dordavo.sdk.android.ad.max.multi.reward.MultiRewardAdUnitInstance
import com.dordavo.sdk.android.ad.max.multi.reward.MultiRewardRevenueListener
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
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.json.JSONObject

import java.util.IdentityHashMap
import java.util.concurrent.TimeUnit

import kotlin.math.abs

object MultiAdUnitRewardManager {

    private var isInitialized = false

    /**
     * Filled once by loadConfiguredList in descending ecpmThreshold order; tryLoadNextAdUnit and
     * loadAdUnitByEcpm rely on that order, taking the first match as the highest threshold that
     * fits.
     */
    val configuredAdUnits = mutableListOf<MultiRewardAdUnitInstance>()
    var rewardConfig: AdTypeConfig? = null
    var defaultAdUnit: MultiRewardAdUnitInstance? = null
    /**
     * Set only after loadAdUnit's 300 ms delay, so right after a loadAdUnit call it may still name
     * the previous unit.
     */
    var currentLoadingAdUnit: MultiRewardAdUnitInstance? = null

    /**
     * Read from storage when the object is first touched; onDefaultAdUnitFirstLoaded fills it only
     * while it is still zero, and tryLoadNextAdUnit only tries units whose threshold is below it.
     */
    var latestPcb = Utils.getLatestRewardPcb()
    var currentPcb: Double = 0.0

    /**
     * Written by showReward and consumed once by the take functions; clearing on read stops one
     * show's value from being applied to a later impression.
     */
    @Volatile
    private var pendingRewardInterRevenueDiff: Double? = null
    @Volatile
    private var pendingRewardRewardRevenueDiff: Double? = null

    /**
     * Compared against rewardConfig.queue in tryLoadNextAdUnit and reset to 0 whenever that method
     * falls back to the default unit.
     */
    var currentRetry = 0
    var isReward = false
    var rewardAdShowParams: String? = null
    var extraParams: MutableMap<String, Any>? = null
    var adShowTime = 0
    var adShowTimeStart = System.currentTimeMillis()

    /**
     * Guards the loading and ready checks, the instance rebuild and loadTokens, so two loads of
     * one unit cannot both pass the isLoading check.
     */
    private val loadRewardMutex = Mutex()

    // The token of the load that last marked each unit loading; read and written under loadRewardMutex.
    private val loadTokens = IdentityHashMap<MultiRewardAdUnitInstance, Any>()

    // 当前正在展示的广告单元
    var activeAdUnit: MultiRewardAdUnitInstance? = null

    /**
     * 初始化多广告单元奖励广告
     */
    fun init() {
        // Guard makes init run once; configuredAdUnits is appended to, never cleared, so a second
        // pass would duplicate units.
        if (isInitialized) {
            SdkAndroidLog.i("MaxxSdk", "Already initialized")
            return
        }

        SdkAndroidLog.i("MaxxSdk", "Initializing MultiAdUnitRewardManager")

        val adConfigString = Utils.getAdConfig()
        // Parsing runs outside loadConfiguredList's try, so a parse failure propagates to the
        // caller and isInitialized stays false.
        val adConfig = JsonUtil.parseObject(adConfigString!!, AdConfig::class.java)
        rewardConfig = adConfig.reward
        loadConfiguredList()

        isInitialized = true
    }

    /**
     * 加载配置的广告单元列表
     */
    private fun loadConfiguredList() {
        try {
            // A null reward config only logs; no unit, not even the default, is loaded in that
            // case.
            rewardConfig?.let { config ->
                if (config.adUnits.isEmpty()) {
                    SdkAndroidLog.i("MaxxSdk", "No ad units configured")
                    return
                }

                // 按 ECPM 阈值降序排列
                val adUnits =
                    config.adUnits.filter { it.adUnitId != defaultAdUnit?.config?.adUnitId }
                        .map { AdUnitConfig(it.adUnitId, it.ecpm, false) }
                        .toMutableList()
                // Configured ecpm becomes ecpmThreshold; e.g. units at 5, 50 and 20 end up ordered
                // 50, 20, 5.
                if (adUnits.size > 1) {
                    adUnits.sortByDescending { it.ecpmThreshold }
                }

                // 初始化每个广告单元
                for (adUnitItem in adUnits) {
                    val instance = MultiRewardAdUnitInstance(adUnitItem)
                    configuredAdUnits.add(instance)
                    SdkAndroidLog.i(
                        "MaxxSdk",
                        "Configured ad unit: ${adUnitItem.adUnitId}, ecpm threshold: ${adUnitItem.ecpmThreshold}"
                    )
                }

                // 初始化默认广告单元
                val latestPcb = Utils.getLatestRewardPcb()
                // A positive stored pcb starts at the best configured unit for it; with none
                // stored the default unit loads first and its first fill sets the pcb.
                if (latestPcb > 0) {
                    this.latestPcb = latestPcb
                    currentPcb = latestPcb
                    loadAdUnitByEcpm(latestPcb)
                } else {
                    loadRewardDefaultUnit()
                }
            } ?: run {
                SdkAndroidLog.i("MaxxSdk", "No reward config found")
            }

        } catch (e: Exception) {
            // Any exception here is logged and swallowed, leaving whatever units were already
            // added.
            Log.e("MaxxSdk", "Failed to load ad config", e)
        }
    }

    /**
     * 尝试重新加载广告
     */
    private fun tryReload() {
        // The active unit wins: if it is idle (neither loading nor ready) it is reloaded and the
        // default unit is not checked.
        activeAdUnit?.let { adUnit ->
            if (!adUnit.isLoading && !adUnit.isReady) {
                loadAdUnit(adUnit)
                return
            }
        }
        defaultAdUnit?.let { adUnit ->
            if (!adUnit.isLoading && !adUnit.isReady) {
                loadAdUnit(adUnit)
            }
        }
    }

    /**
     * 获取最后的ECPM
     */
    fun getLastRewardEcpm(): Double {
        // 0.0 when nothing is active, so in showReward's comparison any positive interstitial eCPM
        // beats it.
        return activeAdUnit?.lastEcpm ?: 0.0
    }

    /**
     * 检查是否有可用的广告
     */
    fun hasRewardAD(): Boolean {
        // Both the instance flag and the MaxRewardedAd's own isReady must hold.
        var isReady = activeAdUnit != null
            && activeAdUnit!!.isReady
            && activeAdUnit!!.rewardedAd != null
            && activeAdUnit!!.rewardedAd!!.isReady
        if (!isReady) {
            isReady =
                defaultAdUnit != null && defaultAdUnit!!.isReady && defaultAdUnit!!.rewardedAd != null && defaultAdUnit!!.rewardedAd!!.isReady
            if (isReady) {
                // Falling back switches the shown unit to the default, so showReward will display
                // the default ad.
                activeAdUnit = defaultAdUnit
            }
        }

        if (!isReady) {
            // Has a side effect: when nothing is ready it may start a load, so each call here can
            // queue a reload.
            tryReload()
        }

        return isReady
    }

    fun showReward(
        params: String,
        rewardRewardRevenueDiffForImpression: Double? = null,
        rewardInterRevenueDiffForImpression: Double? = null,
        applyRewardInterDiffForImpression: Boolean = true,
    ) {
        // Cleared first so values from an earlier show do not survive if this call goes to an
        // interstitial or fails.
        setPendingRewardRewardRevenueDiffForImpression(null)
        setPendingRewardInterRevenueDiffForImpression(null)
        SdkAndroidLog.i("MaxxSdk", "multi reward ad unit ready = ${activeAdUnit?.isReady}")
        val rewardForce = RewardShowParams.parseForceInter(params)

        val hasRewardAD = MultiAdUnitRewardManager.hasRewardAD()
        val interEcpm = MultiAdUnitInterManager.getLastInterEcpm()
        val rewardEcpm = MultiAdUnitRewardManager.getLastRewardEcpm()
        // Show an interstitial instead when the reward ad is not ready, is forced off, or earns less
        if (MultiAdUnitInterManager.hasInterstitialAD() && (!hasRewardAD || rewardForce || interEcpm > rewardEcpm)) {
            // Reasons are checked in this order, so a missing reward ad is reported even when
            // force or eCPM also applied.
            val reason = when {
                !hasRewardAD -> "reward_not_ready"
                rewardForce -> "force_inter"
                else -> "ecpm_higher"
            }
            // Diff is interstitial minus reward per impression; e.g. eCPMs 12 and 8 give (12 - 8)
            // / 1000 = 0.004.
            MultiAdUnitInterManager.showInterstitialAsReward(
                params,
                InterReplaceRewardReport(reason, (interEcpm - rewardEcpm) / 1000.0)
            )
            return
        }

        // Reached when no interstitial is available and the reward ad is not ready; this second
        // check may also trigger a reload.
        if (!hasRewardAD()) {
            SdkAndroidLog.i("MaxxSdk", "No reward ad available")
            DefaultSdkListener.onRewardedAdShowFailed()
            return
        }

        rewardAdShowParams = params

        // Keys of a JSON params string become extraParams; a non-JSON string yields an empty map
        // instead of an error.
        this.extraParams = try {
            val json = JSONObject(params)
            json.keys().asSequence().associateWith { json[it] }.toMutableMap()
        } catch (e: Exception) {
            mutableMapOf()
        }

        // With no activity nothing is shown and both pending diffs stay null.
        GlobalRef.activity?.let { activity ->
            SdkAndroidLog.i(
                "MaxxSdk",
                "Showing ad from unit: ${activeAdUnit?.config?.adUnitId}"
            )
            // 显示激活的广告单元
            val interDiffForImpression = when {
                // Priority: disabled gives null, then a caller-given value, then reward minus
                // interstitial eCPM; e.g. 8 and 12 give (8 - 12) / 1000 = -0.004.
                !applyRewardInterDiffForImpression -> null
                rewardInterRevenueDiffForImpression != null -> rewardInterRevenueDiffForImpression
                MultiAdUnitInterManager.hasInterstitialAD() -> {
                    val rewardRevenue = getLastRewardEcpm()
                    val interstitialRevenue = MultiAdUnitInterManager.getLastInterEcpm()
                    (rewardRevenue - interstitialRevenue) / 1000.0
                }
                else -> null
            }
            // Diffs are stored before showAd so they are in place when the impression's revenue is
            // reported.
            setPendingRewardRewardRevenueDiffForImpression(rewardRewardRevenueDiffForImpression)
            setPendingRewardInterRevenueDiffForImpression(interDiffForImpression)
            activeAdUnit?.rewardedAd?.showAd(activity)
        }
        // Runs on every path that reaches here, including when no activity was available.
        isReward = false
    }

    fun loadAdUnit(targetUnit: MultiRewardAdUnitInstance) {
        // A fresh identity object per call; the timeout below only acts if this exact token is
        // still stored for the unit.
        val loadToken = Any()
        GlobalRef.mainScope.launch {
            loadRewardMutex.withLock {
                // A unit already loading is skipped without storing the token, so this call's
                // timeout finds another token and does nothing.
                if (targetUnit.isLoading) {
                    SdkAndroidLog.i(
                        "MaxxSdk",
                        "Ad unit ${targetUnit.config.adUnitId} is loading ${targetUnit.isLoading}"
                    )
                    return@launch
                }

                // Both flags must be set to skip; a unit marked ready whose MaxRewardedAd is not
                // ready loads again.
                if (targetUnit.isReady && targetUnit.rewardedAd!!.isReady) {
                    SdkAndroidLog.i(
                        "MaxxSdk",
                        "Ad unit ${targetUnit.config.adUnitId} is already ready ${targetUnit.isReady} reward ready state ${targetUnit.rewardedAd!!.isReady}"
                    )
                    return@launch
                }

                // Three or more requests without a callback count as stuck, so the ad instance is
                // destroyed and rebuilt.
                val resetReward = targetUnit.requestCountWithoutCallback >= 3
                if (targetUnit.rewardedAd == null || resetReward) {
                    if (resetReward) {
                        targetUnit.rewardedAd?.destroy()
                        val eventJson = JSONObject()
                        try {
                            eventJson.put("sdk_ad_type", "rewarded")
                            eventJson.put("sdk_ad_unit_id", targetUnit.config.adUnitId)
                            eventJson.put("sdk_ad_is_multi_unit", true)
                        } catch (e: Exception) {
                        }
                        // Event is sent only for the forced reset, not when the ad object was
                        // simply missing.
                        SdkManager.tdEventLog("sdk_ad_inst_reset", eventJson.toString())
                    }
                    SdkAndroidLog.i(
                        "MaxxSdk",
                        "Resetting ad unit ${targetUnit.config.adUnitId} due to requestCountWithNoCallback=${targetUnit.requestCountWithoutCallback}"
                    )
                    val rewardedAd = MaxRewardedAd.getInstance(targetUnit.config.adUnitId)
                    // Listener type follows the config flag, so the default unit keeps its own
                    // callbacks after a rebuild.
                    if (targetUnit.config.defaultAdUnit) {
                        rewardedAd.setListener(DefaultRewardAdUnitListener(targetUnit))
                    } else {
                        rewardedAd.setListener(ConfiguredRewardAdUnitListener(targetUnit))
                    }
                    rewardedAd.setRevenueListener(MultiRewardRevenueListener)
                    targetUnit.rewardedAd = rewardedAd
                    // reset runs only on a new or rebuilt instance, clearing that unit's
                    // per-instance state before loading.
                    targetUnit.reset()
                }
                targetUnit.loading()
                // Marked loading and token stored inside the lock, so a concurrent call for the
                // same unit sees isLoading and returns.
                loadTokens[targetUnit] = loadToken
            }
            // The delay runs outside the lock, so other units can pass their checks while this one
            // waits.
            delay(300)
            currentLoadingAdUnit = targetUnit
            val adToggle = SdkConfig.networkAdToggle("reward_request")
            AdUtils.logAdEvent(
                targetUnit.createAdEventContext(
                    "request",
                    rewardAdShowParams ?: "",
                    reportTd = adToggle == 1,
                    currentRetry = currentRetry,
                    latestPcb = latestPcb,
                    currentPcb = currentPcb
                )
            )
            // Raised on each request; once it reaches 3 the next loadAdUnit rebuilds the instance.
            targetUnit.increaseRequestCountWithoutCallback()

            SdkAndroidLog.i(
                "MaxxSdk",
                "Loading ad unit: ${targetUnit.config.adUnitId}, requestCountWithNoCallback: ${targetUnit.requestCountWithoutCallback}"
            )

            targetUnit.rewardedAd?.loadAd()
        }
        // After 30 seconds, a unit still marked loading by this call has its flag cleared so later
        // reloads are not blocked. The request itself is not cancelled, and its no-callback count stays
        // raised.
        GlobalRef.mainScope.launch {
            // Example: a load at 0 s finishes at 5 s and a reload at 10 s stores a new token, so
            // this timer at 30 s sees a different token and leaves the new load alone.
            delay(TimeUnit.SECONDS.toMillis(30L))
            // Check if ad is still loading and force reset if needed
            loadRewardMutex.withLock {
                // Only the flag is cleared; the request is not cancelled and its no-callback count
                // stays raised.
                if (loadTokens[targetUnit] === loadToken && targetUnit.isLoading) {
                    Log.w("MaxxSdk", "Ad unit ${targetUnit.config.adUnitId} loading timeout")
                    targetUnit.isLoading = false
                }
            }
        }
    }

    fun loadAdUnitByEcpm(ecpm: Double) {
        if (configuredAdUnits.isEmpty()) {
            // 没有配置的广告单元，使用默认单元
            SdkAndroidLog.i("MaxxSdk", "No configured ad units, using reward default")
            loadRewardDefaultUnit()
            return
        }

        // 找到第一个ECPM大于阈值的配置单元
        val selectedUnit = configuredAdUnits.firstOrNull {
            // Strict greater-than: with thresholds 50, 20, 5, eCPM 30 picks 20, while eCPM 5
            // matches nothing and uses the default.
            val matched = ecpm > it.config.ecpmThreshold
            if (matched) {
                SdkAndroidLog.i(
                    "MaxxSdk",
                    "ecpm $ecpm > threshold ${it.config.ecpmThreshold}, selecting reward unit: ${it.config.adUnitId}"
                )
            }
            matched
        }

        // This path and the empty-list path both go through loadRewardDefaultUnit, which makes the
        // default unit active.
        if (selectedUnit == null) {
            SdkAndroidLog.i("MaxxSdk", "target ecpm $ecpm not match, using default reward ad unit")
            loadRewardDefaultUnit()
            return
        }

        SdkAndroidLog.i(
            "MaxxSdk",
            "Selected reward ad unit: ${selectedUnit.config.adUnitId} for ECPM $ecpm"
        )

        // 设置并加载选中的广告单元
        if (selectedUnit.rewardedAd == null) {
            // Pre-created here so loadAdUnit reuses it unless it has three or more requests
            // without a callback.
            val rewardedAd = MaxRewardedAd.getInstance(selectedUnit.config.adUnitId)
            rewardedAd.setListener(ConfiguredRewardAdUnitListener(selectedUnit))
            rewardedAd.setRevenueListener(MultiRewardRevenueListener)
            selectedUnit.rewardedAd = rewardedAd
        }

        loadAdUnit(selectedUnit)
    }

    /**
     * 加载默认广告单元
     */
    private fun loadRewardDefaultUnit() {
        // An existing default unit is reloaded and made active; a new one is built only the first
        // time.
        defaultAdUnit?.let {
            loadAdUnit(it)
            activeAdUnit = defaultAdUnit
            return
        }
        val defaultAdUnitId = SdkConfig.appLovinRewardADUnitID2()
        SdkAndroidLog.i("MaxxSdk", "Initializing default ad unit: $defaultAdUnitId")

        val adUnitItem = AdUnitConfig(
            adUnitId = defaultAdUnitId,
            ecpmThreshold = 0.0,
            defaultAdUnit = true
        )

        val adUnit = MultiRewardAdUnitInstance(adUnitItem)
        // Threshold 0.0 and defaultAdUnit true make any rebuild in loadAdUnit attach
        // DefaultRewardAdUnitListener.
        defaultAdUnit = adUnit

        val rewardedAd = MaxRewardedAd.getInstance(defaultAdUnitId)
        rewardedAd.setListener(DefaultRewardAdUnitListener(adUnit))
        rewardedAd.setRevenueListener(MultiRewardRevenueListener)
        adUnit.rewardedAd = rewardedAd

        // Made active before the load starts, so hasRewardAD and showReward look at it at once.
        activeAdUnit = adUnit

        loadAdUnit(adUnit)
    }

    fun onDefaultAdUnitFirstLoaded(revenue: Double) {
        val ecpmCents = revenue * 1000
        // Only when no pcb is set yet: revenue 0.012 becomes 12.0, stored and used as both
        // latestPcb and currentPcb; later fills leave it alone.
        if (abs(latestPcb - 0.0) < 1e-7) {
            this.latestPcb = ecpmCents
            this.currentPcb = ecpmCents
            Utils.setLatestRewardPcb(ecpmCents)
            SdkAndroidLog.i("MaxxSdk", "Default reward ad unit loaded with ECPM: $ecpmCents")
        }
    }

    internal fun setPendingRewardInterRevenueDiffForImpression(value: Double?) {
        pendingRewardInterRevenueDiff = value
    }

    internal fun setPendingRewardRewardRevenueDiffForImpression(value: Double?) {
        pendingRewardRewardRevenueDiff = value
    }

    /**
     * Read then clear, so each stored diff is handed out to at most one caller.
     */
    internal fun takePendingRewardInterRevenueDiffForImpression(): Double? {
        val value = pendingRewardInterRevenueDiff
        pendingRewardInterRevenueDiff = null
        return value
    }

    internal fun takePendingRewardRewardRevenueDiffForImpression(): Double? {
        val value = pendingRewardRewardRevenueDiff
        pendingRewardRewardRevenueDiff = null
        return value
    }

    fun tryLoadNextAdUnit() {
        // rewardConfig must be set, so this needs init to have found a reward config; at the queue
        // limit it falls back to default and restarts the count.
        if (currentRetry >= rewardConfig!!.queue) {
            SdkAndroidLog.i("MaxxSdk", "Upon to limit retry, falling back to default")
            loadRewardDefaultUnit()
            currentRetry = 0
            return
        }
        val nextUnit = configuredAdUnits
            .firstOrNull {
                // Example: with latestPcb 30 and thresholds 50, 20, 5, unit 50 is excluded; if 20
                // has failed, 5 is tried.
                !it.loadFailed && !it.isReady && !it.isLoading && it.config.ecpmThreshold < latestPcb
            }

        if (nextUnit == null) {
            SdkAndroidLog.i("MaxxSdk", "No more ad units to try, falling back to default")
            loadRewardDefaultUnit()
            currentRetry = 0
            return
        }

        SdkAndroidLog.i(
            "MaxxSdk",
            "Trying next ad unit: ${nextUnit.config.adUnitId} (ECPM threshold: ${nextUnit.config.ecpmThreshold})"
        )

        // Missing instances get a configured-unit listener; existing ones are reused by
        // loadAdUnit.
        if (nextUnit.rewardedAd == null) {
            val rewardedAd = MaxRewardedAd.getInstance(nextUnit.config.adUnitId)
            rewardedAd.setListener(ConfiguredRewardAdUnitListener(nextUnit))
            rewardedAd.setRevenueListener(MultiRewardRevenueListener)
            nextUnit.rewardedAd = rewardedAd
        }

        loadAdUnit(nextUnit)
    }
}
