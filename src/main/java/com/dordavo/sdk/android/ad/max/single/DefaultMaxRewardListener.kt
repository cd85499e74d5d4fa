/*
 * Keeps one AppLovin MAX rewarded ad unit loaded and shown, and logs each stage of its lifecycle.
 * The init method stores the unit id and calls tryToLoadRewardedAd, which works under a mutex to
 * create or rebuild the instance. It then hands off to loadAdDelay, which logs a request and calls
 * loadAd after a pause. The listener callbacks clear the loading flag and the no-callback count,
 * record the last eCPM and schedule reloads with backoff. showReward may show the interstitial
 * instead; otherwise it stores revenue diffs, which onAdDisplayed merges into the impression
 * params and then clears.
 */
package com.dordavo.sdk.android.ad.max.single

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.dordavo.sdk.android.ad.max.AdEventContext
import com.dordavo.sdk.android.ad.max.AdUtils
import com.dordavo.sdk.android.ad.max.InterReplaceRewardReport
import com.dordavo.sdk.android.ad.max.RewardShowParams
import com.dordavo.sdk.android.ad.max.single.revenue.RewardAdRevenueListener
import com.dordavo.sdk.android.config.SdkConfig
import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.SdkManager
import com.dordavo.sdk.android.core.impl.DefaultSdkListener
import com.dordavo.sdk.android.core.log.SdkAndroidLog
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

/**
 * This single object is both the listener set on each rewarded instance and the holder of all its
 * state, so every field below is shared across main and IO coroutines.
 */
object DefaultMaxRewardListener : MaxRewardedAdListener {

    /**
     * Counts consecutive load failures and serves as the backoff exponent; onAdLoaded resets it to
     * 0.
     */
    private var rewardRetryAttempt: Int = 0
    internal val loadRewardedAdMutex = Mutex()
    /**
     * Set by onUserRewarded and read in onAdHidden to decide whether the reward callback fires.
     */
    private var isReward: Boolean = false
    /**
     * True from the start of a load until a load callback, the 30 second timeout of the latest
     * load, or a missing instance clears it; while it is true, tryToLoadRewardedAd starts nothing.
     */
    @Volatile
    internal var maxRewardedADLoading: Boolean = false

    /** Incremented each time a load is scheduled; a loading timeout only applies to its own load. */
    @Volatile
    private var loadGeneration = 0

    internal var rewardedAd: MaxRewardedAd? = null
    /**
     * Counts loadAd calls not yet followed by onAdLoaded or onAdLoadFailed; at 3, the next load
     * attempt destroys the instance and creates a new one.
     */
    @Volatile
    internal var requestCountWithNoCallback = 0

    var adUnitId: String = ""
        private set

    /** 由 onAdDisplayed 合并进 impression params 后清空：reward 与 Inter 的 ECPM 差值 */
    @Volatile
    private var pendingRewardInterRevenueDiff: Double? = null

    /** 由 onAdDisplayed 合并进 impression params 后清空 */
    @Volatile
    private var pendingRewardRewardRevenueDiff: Double? = null

    /**
     * Raw JSON from the last showReward that reached the reward path; the request, loaded, click
     * and close events reuse it, so later loads carry the previous show's params.
     */
    var rewardAdShowParams:String? = null
    /**
     * Revenue of the last loaded ad times 1000, e.g. revenue 0.002 gives 2.0; showReward compares
     * it with the interstitial's value.
     */
    @Volatile
    var lastRewardEcpm: Double = 0.0
        private set

    /**
     * Key-value copy of the show params; onAdHidden adds adtime to it and serializes it for the
     * close event.
     */
    var extraParams:MutableMap<String, Any?>? = null

    var adShowTimeStart = System.currentTimeMillis()

    var adShowTime:Int = 0

    internal fun isReady(): Boolean {
        return rewardedAd?.isReady ?: false
    }
    /**
     * Returns readiness without waiting; when not ready it also starts a background load, so this
     * call returns false and a later call may return true.
     */
    fun hasRewardAD():Boolean{
        if (isReady()) {
            return true
        }
        tryToLoadRewardedAd()
        return false
    }

    internal fun loadAdDelay(miles: Long){
        GlobalRef.mainScope.launch {
            maxRewardedADLoading = true
            // Each call takes a new generation number, and only the call that still matches may
            // clear the flag after its 30 second wait.
            val generation = ++loadGeneration
            delay(miles)
            //判断是否真的加载了rewardAd，若没加载成功，及时改变状态
            if(rewardedAd == null){
                maxRewardedADLoading = false
            }
            val rewardRequest = SdkConfig.networkAdToggle("reward_request") == 1
            AdUtils.logAdEvent(
                AdEventContext.forSingleAdUnit(
                    action = "request",
                    params = rewardAdShowParams ?: "",
                    format = MaxAdFormat.REWARDED,
                    reportTd = rewardRequest,
                    mediationId = adUnitId
                )
            )
            // 上一次加载后 onAdLoadFailed / onAdLoaded 若未清零，视为“无回调”累计，最多 3 次后强制重建实例
            if (rewardedAd != null) {
                // Each loadAd on an existing instance counts as awaiting a callback; both load
                // callbacks reset this to 0.
                requestCountWithNoCallback += 1
            }
            rewardedAd?.loadAd()
            //防止出现多次loading不到的问题（最多30秒）
            // Only this load's wait clears the flag; a newer load restarts the wait.
            delay(TimeUnit.SECONDS.toMillis(30))
            // If another loadAdDelay started during this wait, loadGeneration has moved on and
            // only that newer call clears the flag.
            if (loadGeneration == generation) {
                maxRewardedADLoading = false
            }
        }
    }

    private fun tryToLoadRewardedAd(){
        GlobalRef.ioScope.launch {
            loadRewardedAdMutex.withLock {
                // A load is already in flight or waiting, so this call returns and leaves the flag
                // as it is.
                if(maxRewardedADLoading){
                    SdkAndroidLog.i("MaxxSdk", "tryToLoadRewardedAd loading $maxRewardedADLoading")
                    return@withLock
                }
                SdkAndroidLog.i("MaxxSdk", "start loading rewardAd")
                // Set under the lock before any suspension, so the next caller to take the lock
                // sees it and returns.
                maxRewardedADLoading = true
                if(isReady()){
                    SdkAndroidLog.i("MaxxSdk", "tryToLoadRewardedAd ready state ${rewardedAd?.isReady}")
                    maxRewardedADLoading = false
                    return@withLock
                }
                // Three loads with no load callback mark the instance as stuck; the old instance
                // is destroyed and the reset is reported before getInstance is called again.
                val needResetRewardedInst = requestCountWithNoCallback >= 3
                if (rewardedAd == null || needResetRewardedInst) {
                    if (needResetRewardedInst) {
                        requestCountWithNoCallback = 0
                        rewardedAd?.destroy()
                        val resetObj = JSONObject()
                        try {
                            resetObj.put("sdk_ad_type", "rewarded")
                            resetObj.put("sdk_ad_unit_id", adUnitId)
                        } catch (_: Exception) {
                        }
                        SdkManager.tdEventLog("sdk_ad_inst_reset", resetObj.toString())
                    }
                    // The listener and the revenue listener are attached to each new instance
                    // before its first loadAd.
                    rewardedAd = MaxRewardedAd.getInstance(adUnitId)
                    rewardedAd?.setListener(this@DefaultMaxRewardListener)
                    rewardedAd?.setRevenueListener(RewardAdRevenueListener)
                }
                // The flag stays true here; a load callback clears it, or the timeout in
                // loadAdDelay does.
                loadAdDelay(300L)
            }
        }
    }

    /**
     * Must run before any show, because it sets the unit id that tryToLoadRewardedAd passes to
     * getInstance.
     */
    fun init(adUnitId:String){
        this.adUnitId = adUnitId
        tryToLoadRewardedAd()
    }

    fun showReward(
        params: String,
        rewardRewardRevenueDiffForImpression: Double? = null,
        rewardInterRevenueDiffForImpression: Double? = null,
        /** 为 false 时不填 inter 差值 */
        applyRewardInterDiffForImpression: Boolean = true,
    ){
        SdkAndroidLog.i("MaxxSdk", "null check = ${rewardedAd != null} ready = ${rewardedAd?.isReady}")
        val needForceInter = RewardShowParams.parseForceInter(params)
        val ready = isReady()
        val lastInterEcpm = DefaultMaxIntersititialListener.lastInterEcpm
        val hasInterstitialAD = DefaultMaxIntersititialListener.hasInterstitialAD()
        // Shows the interstitial only when one is available and at least one holds: the reward is
        // not ready, the params force it, or the interstitial's last eCPM is higher. Example:
        // inter 5.0 and reward 2.0, both ready, give ecpm_higher and a diff of 0.003.
        if(hasInterstitialAD && (!ready || needForceInter || lastInterEcpm > lastRewardEcpm)){
            // The reason follows the order of the checks, so not-ready wins over force and force
            // wins over eCPM.
            val replaceReason = if (!ready) {
                "reward_not_ready"
            } else if (needForceInter) {
                "force_inter"
            } else {
                "ecpm_higher"
            }
            // 改为展示 Inter 时不沿用 pending 差值
            pendingRewardRewardRevenueDiff = null
            pendingRewardInterRevenueDiff = null
            // 以 Inter 代替展示时标记 ad_concurrent 为 0
            var interShowParams = params
            // If the params are not a JSON object, the original string is passed on unchanged.
            try {
                val strategyObj = JSONObject(params)
                strategyObj.put(
                    "ad_concurrent",
                    0,
                )
                interShowParams = strategyObj.toString()
            } catch (_: Exception) {
            }
            // 以 Inter 代替 reward 展示，并上报两者 ECPM 差值
            DefaultMaxIntersititialListener.showInterstitialAsReward(
                interShowParams,
                InterReplaceRewardReport(
                    replaceReason,
                    (lastInterEcpm - lastRewardEcpm) / 1000.0,
                ),
                0.0
            )
            return
        }
        // Reaching here with no ready ad means no interstitial was available either; hasRewardAD
        // also starts a load before the failure callback.
        if (!hasRewardAD()) {
            SdkAndroidLog.i("MaxxSdk", "no rewardad")
            DefaultSdkListener.onRewardedAdShowFailed()
            return
        }
        rewardAdShowParams = params
        val adPlacementString = rewardAdShowParams
        // Params that cannot be parsed yield an empty map, so the close event then carries only
        // adtime.
        val adPlacementParams = try {
            val adParams = JSONObject(adPlacementString)
            val map = mutableMapOf<String, Any?>()
            adParams.keys().forEach { key ->
                map[key] = adParams.get(key)
            }
            map
        } catch (e: Exception) {
            mutableMapOf<String, Any?>()
        }

        extraParams = adPlacementParams
        val activity = GlobalRef.activity
        SdkAndroidLog.i("MaxxSdk", "current activity is ${activity != null}")
        // Diffs are stored only when showAd is called; without an activity nothing is shown and
        // this method reports no failure.
        if(activity != null){
            pendingRewardRewardRevenueDiff = rewardRewardRevenueDiffForImpression
            // The inter diff is null when disabled, else the caller's value, else (reward eCPM
            // minus inter eCPM)/1000 when an interstitial is available; e.g. 3.0 and 1.0 give
            // 0.002.
            pendingRewardInterRevenueDiff = when {
                !applyRewardInterDiffForImpression -> null
                rewardInterRevenueDiffForImpression != null -> rewardInterRevenueDiffForImpression
                DefaultMaxIntersititialListener.hasInterstitialAD() ->
                    (lastRewardEcpm - DefaultMaxIntersititialListener.lastInterEcpm) / 1000.0
                else -> null
            }
            rewardedAd?.showAd(activity)
        } else {
            pendingRewardRewardRevenueDiff = null
            pendingRewardInterRevenueDiff = null
        }
        isReward = false
        SdkAndroidLog.i("MaxxSdk", "rewardad call end")
    }

    override fun onAdLoaded(maxAd: MaxAd) {
        SdkAndroidLog.i("MaxxSdk", "onAdLoaded start")
        val rewardLoadedToggle = SdkConfig.networkAdToggle("reward_loaded") == 1
        AdUtils.logAdEvent(
            AdEventContext.forSingleAdUnit(
                action = "loaded",
                params = rewardAdShowParams ?: "",
                maxAd = maxAd,
                reportTd = rewardLoadedToggle,
                mediationId = adUnitId
            )
        )

        // Rewarded ad is ready to be shown. rewardedAd!!.isReady will now return 'true'

        // Reset retry attempt
        rewardRetryAttempt = 0

        // A load callback arrived, so loading ends and the stuck-instance count starts again from
        // 0.
        maxRewardedADLoading = false
        requestCountWithNoCallback = 0
        lastRewardEcpm = maxAd.revenue.times(1000)

        val data = JSONObject()
        try {
            data.put("adType", "rewarded")
            data.put("ecpm", maxAd.revenue)
            // The eCPM callback gets the raw revenue, not the value multiplied by 1000.
            DefaultSdkListener.onEcpmCallback(data.toString())
        } catch (_: Exception) {
        }
        SdkAndroidLog.i("MaxxSdk", "onAdLoaded end")
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        SdkAndroidLog.i("MaxxSdk", "onAdLoadFailed start")
        rewardRetryAttempt++
        maxRewardedADLoading = false
        requestCountWithNoCallback = 0

        //使用指数退避策略，减小不必要的重试次数
        val retryDelay = TimeUnit.SECONDS.toMillis(2.0.pow(min(6, rewardRetryAttempt)).toLong())
        SdkAndroidLog.i("MaxxSdk", "max reward ad load failed ${error.message}")
        val rewardRequestFailedLog = SdkConfig.networkAdToggle("reward_request_failed") == 1
        AdUtils.logAdEvent(
            AdEventContext.forSingleAdUnit(
                action = "request_failed",
                params = rewardAdShowParams ?: "",
                format = MaxAdFormat.REWARDED,
                reportTd = rewardRequestFailedLog,
                mediationId = adUnitId
            )
        )
        loadAdDelay(retryDelay)
        SdkAndroidLog.i("MaxxSdk", "onAdLoadFailed end")
    }

    override fun onAdDisplayed(maxAd: MaxAd) {
        SdkAndroidLog.i("MaxxSdk", "onAdDisplayed start")
        val rewardImpressionLog = SdkConfig.networkAdToggle("reward_impression") == 1
        // The pending diffs are merged once and cleared right after, so a later impression does
        // not reuse them.
        val impParams = InterReplaceRewardReport.mergeIntoImpressionParams(
            rewardAdShowParams,
            null,
            null,
            pendingRewardRewardRevenueDiff,
            pendingRewardInterRevenueDiff,
        )
        pendingRewardRewardRevenueDiff = null
        pendingRewardInterRevenueDiff = null
        AdUtils.logAdEvent(
            AdEventContext.forSingleAdUnit(
                action = "impression",
                params = impParams,
                maxAd = maxAd,
                reportTd = rewardImpressionLog,
                mediationId = adUnitId
            )
        )

        adShowTimeStart = System.currentTimeMillis()
        adShowTime = 0
        DefaultSdkListener.onRewardedAdShow()
        SdkAndroidLog.i("MaxxSdk", "onAdDisplayed end")
    }

    override fun onAdClicked(maxAd: MaxAd) {
        SdkAndroidLog.i("MaxxSdk", "onAdClicked start")
        val rewardClickLog = SdkConfig.networkAdToggle("reward_click") == 1
        AdUtils.logAdEvent(
            AdEventContext.forSingleAdUnit(
                action = "click",
                params = rewardAdShowParams ?: "",
                maxAd = maxAd,
                reportTd = rewardClickLog,
                mediationId = adUnitId
            )
        )
        DefaultSdkListener.onRewardedAdClick()
        SdkAndroidLog.i("MaxxSdk", "onAdClicked end")
    }

    override fun onAdHidden(maxAd: MaxAd) {
        SdkAndroidLog.i("MaxxSdk", "onAdHidden called")
        // rewarded ad is hidden. Pre-load the next ad.
        val interval = (System.currentTimeMillis() - adShowTimeStart) / 1000
        adShowTime = interval.toInt()
        extraParams?.put("adtime", adShowTime)
        val closeLog = SdkConfig.networkAdToggle("reward_close") == 1
        // Uses the parsed map with adtime when it exists, and falls back to the raw params if
        // serialization throws.
        val closeParamsJson = if (extraParams != null) {
            try {
                val jo = JSONObject()
                extraParams?.forEach { (k, v) -> jo.put(k, v) }
                jo.toString()
            } catch (_: Exception) {
                rewardAdShowParams ?: ""
            }
        } else {
            rewardAdShowParams ?: ""
        }
        AdUtils.logAdEvent(
            AdEventContext.forSingleAdUnit(
                action = "close",
                params = closeParamsJson,
                maxAd = maxAd,
                reportTd = closeLog,
                mediationId = adUnitId
            )
        )
        val AD_LOAD_DELAY = 300L
        // Preloads the next ad before the app callbacks run; the reward callback comes before the
        // close callback.
        loadAdDelay(AD_LOAD_DELAY)
        if(isReward){
            DefaultSdkListener.onRewardedAdReward()
        }
        DefaultSdkListener.onRewardedAdClose()
        SdkAndroidLog.i("MaxxSdk", "onAdHidden end")

    }

    override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
        SdkAndroidLog.i("MaxxSdk", "onAdDisplayFailed start")
        // Nothing was shown, so the pending diffs are dropped.
        pendingRewardRewardRevenueDiff = null
        pendingRewardInterRevenueDiff = null
        maxRewardedADLoading = false
        // rewarded ad failed to display. We recommend loading the next ad
        val retryDelay = TimeUnit.SECONDS.toMillis(2.0.pow(min(6, rewardRetryAttempt)).toLong())
        DefaultSdkListener.onRewardedAdShowFailed()
        SdkAndroidLog.i("MaxxSdk", "max reward ad display failed ${error.message}")
        loadAdDelay(retryDelay)
        SdkAndroidLog.i("MaxxSdk", "onAdDisplayFailed end")

    }

    override fun onUserRewarded(
        maxAd: MaxAd,
        maxReward: MaxReward
    ) {
        SdkAndroidLog.i("MaxxSdk", "onUserRewarded called")
        isReward = true
    }

}
