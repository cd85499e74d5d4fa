/*
 * Drives one AppLovin MAX interstitial ad unit as a singleton. It creates and loads the ad, logs
 * each lifecycle event through AdUtils.logAdEvent, and forwards show, click, close and failure to
 * DefaultSdkListener. Loading starts in tryToLoadInterstitialAd, which checks the loading flag and
 * readiness under a mutex, rebuilds the MaxInterstitialAd when it is missing or stuck, and then
 * hands off to loadAdDelay; MAX callbacks clear the flag and schedule the next load, with
 * exponential backoff after a load failure. The same ad can be shown as a plain interstitial or as
 * a rewarded substitute, and useRewardCallbacks chooses which listener methods fire. init must run
 * first so adUnitId is set.
 */
package com.dordavo.sdk.android.ad.max.single

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxInterstitialAd
import com.dordavo.sdk.android.ad.max.AdEventContext
import com.dordavo.sdk.android.ad.max.AdUtils
import com.dordavo.sdk.android.ad.max.InterReplaceRewardReport
import com.dordavo.sdk.android.ad.max.single.revenue.InterstitialAdRevenueListener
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
import kotlin.math.pow

/**
 * 默认显示逐渐广告的监听器
 */
object DefaultMaxIntersititialListener : MaxRewardedAdListener {
    /**
     * Serialises the check-and-set of maxInterstitialAdLoading in tryToLoadInterstitialAd so two
     * concurrent callers cannot both start a load; callbacks and loadAdDelay write the flag
     * without holding it.
     */
    private val loadInterstitialAdMutex = Mutex()
    var adUnitId = ""
        private set
    private var interstitialAd: MaxInterstitialAd? = null

    /**
     * False while no ad instance exists.
     */
    private fun isReady() = interstitialAd?.isReady == true

    /** 上次加载成功的插屏 eCPM（美元，与 Max revenue * 1000 一致），用于互插 impression 上报对比 */
    @Volatile
    var lastInterEcpm: Double = 0.0
        private set

    /**
     * Consecutive load failures, used as the backoff exponent (capped at 6); onAdLoaded resets it
     * to 0.
     */
    private var interRetryAttempt: Int = 0

    /**
     * Counts loadAd calls since the last load result; both load callbacks reset it, and at 3
     * tryToLoadInterstitialAd destroys and recreates the instance.
     */
    @Volatile
    private var requestCount = 0

    // 是否正在加载广告
    @Volatile
    private var maxInterstitialAdLoading = false

    /** Incremented each time a load is scheduled; a loading timeout only applies to its own load. */
    @Volatile
    private var loadGeneration = 0
    /**
     * On the main scope it marks loading, waits miles ms, logs a "request" event, calls loadAd,
     * and after 30 s more clears the flag only if no later call has bumped loadGeneration.
     * Example: calls get generations 1 and 2; when the first watchdog fires loadGeneration is 2,
     * so the second load keeps its flag.
     */
    private fun loadAdDelay(miles: Long) {
        GlobalRef.mainScope.launch {
            maxInterstitialAdLoading = true
            val generation = ++loadGeneration
            delay(miles)
            // Without an instance no load can start, so the flag is released at once; the request
            // event is still logged below.
            if (interstitialAd == null) {
                maxInterstitialAdLoading = false
            }
            // 这里先只打印一个请求的日志
            var nativeParams = SdkConfig.networkAdToggle("inter_request");
            var interdShowParams = this@DefaultMaxIntersititialListener.interdShowParams
            AdUtils.logAdEvent(
                AdEventContext.forSingleAdUnit(
                    "request",
                    interdShowParams ?: "",
                    MaxAdFormat.INTERSTITIAL,
                    null,
                    nativeParams == 1,
                    adUnitId
                )
            )
            // Counted only when an instance exists, matching the loadAd call below, which is
            // skipped on null.
            if (interstitialAd != null) {
                ++requestCount
            }

            interstitialAd?.loadAd()
            // Watchdog: 30 s after this load, the loading flag is cleared unless a newer load was
            // scheduled, so a load that never calls back cannot block later attempts forever.
            delay(TimeUnit.SECONDS.toMillis(30))
            if (loadGeneration == generation) {
                maxInterstitialAdLoading = false
            }
        }
    }

    var adShowTimeStart = System.currentTimeMillis()
    var adShowTime = 0 // unit:sec
    /**
     * Parsed copy of the last show params; onAdHidden adds "adtime" to it and serialises it as the
     * close event's params.
     */
    var extraParams : MutableMap<String, Any?>? = null
    /**
     * Raw params string from the last show call, attached to every logged event until the next
     * show replaces it.
     */
    var interdShowParams :String? = null
    /**
     * Copies each top-level key of a JSON object string into a mutable map, with nested values
     * kept as JSON objects or arrays. Any parse failure yields an empty mutable map, so onAdHidden
     * still has a map to write into.
     */
    private fun  parseParamsToMap(params: String) :  MutableMap<String, Any?> {
        return try {
            val obj = JSONObject(params)
            mutableMapOf<String, Any?>().apply {
                val keys = obj.keys()
                while (keys.hasNext()) {
                    val k = keys.next()
                    put(k, obj.get(k))
                }
            }
        } catch (e: Exception) {
            emptyMap<String, Any?>().toMutableMap()
        }
    }
    private fun tryToLoadInterstitialAd() {
        GlobalRef.ioScope.launch {
            // 确保同一时间加载广告
            loadInterstitialAdMutex.withLock {
                // A load already in flight, whether started here or by loadAdDelay, makes this
                // call a no-op.
                if (maxInterstitialAdLoading) {
                    SdkAndroidLog.i(
                        "MaxxSdk",
                        "tryToLoadInterstitialAd loading $maxInterstitialAdLoading"
                    )
                    return@launch
                }
                // Set before the readiness check so callers queued on the mutex skip; it is reset
                // if an ad is already ready.
                maxInterstitialAdLoading = true
                if (isReady()) {
                    SdkAndroidLog.i(
                        "MaxxSdk",
                        "tryToLoadInterstitialAd ready state ${interstitialAd?.isReady}"
                    )
                    maxInterstitialAdLoading = false
                    return@launch
                }

                SdkAndroidLog.i("MaxxSdk", "start loading interstitialAd ")

                // Three loadAd calls without a load callback resetting requestCount mark the
                // instance as stuck: it is destroyed, reported as "sdk_ad_inst_reset", and
                // replaced.
                var isRop = requestCount >=3
                if (interstitialAd == null || isRop) {
                    if (isRop) {
                        requestCount = 0
                        interstitialAd?.destroy()
                        var reportObj = JSONObject()
                        try{
                            reportObj.put("sdk_ad_type", "interstitial")
                            reportObj.put("sdk_ad_unit_id", adUnitId)
                        }catch (e:Exception){}
                        SdkManager.tdEventLog("sdk_ad_inst_reset", reportObj.toString())
                    }
                    interstitialAd = MaxInterstitialAd(adUnitId)
                    // The new instance reports lifecycle to this object and revenue to
                    // InterstitialAdRevenueListener.
                    interstitialAd?.setListener(DefaultMaxIntersititialListener)
                    interstitialAd?.setRevenueListener(InterstitialAdRevenueListener)
                }

                // Returns once the load is scheduled; the flag stays set until a callback or the
                // watchdog clears it.
                loadAdDelay(300)
            }

        }
    }

    /**
     * 判断是否有可用的插屏广告，如无则开始无加载广告
     */
    fun hasInterstitialAD(): Boolean {
        return if (isReady()) {
            true
        } else {
            // Asking for readiness also starts a background load, so callers that poll this keep
            // the ad loading.
            tryToLoadInterstitialAd()
            false
        }
    }

    /**
     * Revenue difference passed to a show call, held until onAdDisplayed merges it into the
     * impression params; cleared on display failure.
     */
    @Volatile
    private var pendingInterInterRevenueDiff: Double? = null

    /** 与 SdkListener 插屏/激励语义分流，避免 MaxRewardedAdListener 单实例下旧回调污染 */
    @Volatile
    var useRewardCallbacks: Boolean = false
        private set

    /**
     * The ad instance is built from adUnitId, so this must run before any load.
     */
    fun init(adUnitId: String) {
        this.adUnitId = adUnitId
        tryToLoadInterstitialAd()
    }

    /** 上一次经互插/激励插路径展示时写入，在 onAdDisplayed 写入 impression 后消费 */
    @Volatile
    private var pendingInterReplaceReport: InterReplaceRewardReport? = null

    override fun onAdClicked(maxAd: MaxAd) {
        val nativeParams = SdkConfig.networkAdToggle("inter_click")
        AdUtils.logAdEvent(
            AdEventContext.forSingleAdUnit(
                "click",
                interdShowParams ?: "",
                null,
                maxAd,
                reportTd = nativeParams == 1,
                adUnitId
            )
        )
        // The shared listener object serves both modes, so the flag set by the show call picks the
        // SDK callback.
        if (useRewardCallbacks) {
            DefaultSdkListener.onRewardedAdClick()
        } else {
            DefaultSdkListener.onInterstitialAdClick()
        }
    }

    override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
        maxInterstitialAdLoading = false
        pendingInterInterRevenueDiff = null
        // interRetryAttempt is not incremented here, so a display failure reuses the current
        // exponent; with interRetryAttempt 0 the reload waits 2^0 = 1 s.
        val delaySec = 2.0.pow(minOf(6, interRetryAttempt).toDouble()).toLong()
        val delayMill = TimeUnit.SECONDS.toMillis(delaySec)
        val nativeParams = SdkConfig.networkAdToggle("inter_request_failed")
        AdUtils.logAdEvent(
            AdEventContext.forSingleAdUnit(
                "request_failed",
                interdShowParams ?: "",
                null,
                maxAd,
                reportTd = nativeParams == 1,
                adUnitId
            )
        )
        loadAdDelay(delayMill)
        // A failed rewarded-substitute show drops its pending report and returns to interstitial
        // routing before notifying.
        if (useRewardCallbacks) {
            pendingInterReplaceReport = null
            useRewardCallbacks = false
            DefaultSdkListener.onRewardedAdShowFailed()
        } else {
            DefaultSdkListener.onInterstitialAdShowFailed()
        }
    }

    override fun onAdDisplayed(maxAd: MaxAd) {
        val reportInter = SdkConfig.networkAdToggle("inter_impression")
        // Values stored by the show call are merged into the impression params and then cleared,
        // so a later impression cannot reuse them.
        val merged = InterReplaceRewardReport.mergeIntoImpressionParams(
            interdShowParams,
            pendingInterReplaceReport,
            pendingInterInterRevenueDiff,
            rewardRewardRevenueDiff = null,
            rewardInterRevenueDiff = null,
        )
        pendingInterReplaceReport = null
        pendingInterInterRevenueDiff = null
        AdUtils.logAdEvent(
            AdEventContext.forSingleAdUnit(
                "impression",
                merged,
                null,
                maxAd,
                reportTd = reportInter == 1,
                adUnitId
            )
        )
        
        // Start of the visible period, measured again in onAdHidden.
        adShowTimeStart = System.currentTimeMillis()
        adShowTime = 0
        if (useRewardCallbacks) {
            DefaultSdkListener.onRewardedAdShow()
        } else {
            DefaultSdkListener.onInterstitialAdShow()
        }
    }

    override fun onAdHidden(maxAd: MaxAd) {
        // Whole seconds on screen; 12,900 ms gives 12.
        adShowTime = ((System.currentTimeMillis() - adShowTimeStart) / 1000).toInt()
        extraParams?.put("adtime", adShowTime)
        var nativeParams = SdkConfig.networkAdToggle("inter_close");
        var interdShowParams = ""
        // With a map, close params are the parsed show params plus adtime, re-serialised; if
        // serialising throws or no map exists, the raw show string is used without adtime.
        if (extraParams != null) {
            try {
                val obj = JSONObject()
                extraParams?.forEach { entry -> obj.put(entry.key, entry.value) }
                interdShowParams = obj.toString()
            } catch (e: Exception) {
                interdShowParams = this@DefaultMaxIntersititialListener.interdShowParams ?: ""
            }
        } else {
            interdShowParams = this@DefaultMaxIntersititialListener.interdShowParams ?: ""
        }
        AdUtils.logAdEvent(
            AdEventContext.forSingleAdUnit(
                "close",
                interdShowParams,
                null,
                maxAd,
                reportTd = nativeParams == 1,
                adUnitId
            )
        )
        // In reward mode closing grants the reward: onRewardedAdReward fires before
        // onRewardedAdClose, independent of onUserRewarded, and the mode is reset so later
        // callbacks route as interstitial.
        if (useRewardCallbacks) {
            useRewardCallbacks = false
            DefaultSdkListener.onRewardedAdReward()
            DefaultSdkListener.onRewardedAdClose()
        } else {
            DefaultSdkListener.onInterstitialAdClose()
        }
        loadAdDelay(300)
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        // Each consecutive failure doubles the wait: attempts 1 to 6 wait 2, 4, … 64 s, and later
        // failures stay at 64 s.
        interRetryAttempt++
        maxInterstitialAdLoading = false
        // The load finished, even though it failed, so the stuck-instance counter starts over.
        requestCount = 0
        val delaySec = 2.0.pow(minOf(6, interRetryAttempt).toDouble()).toLong()
        val delayMill = TimeUnit.SECONDS.toMillis(delaySec)
        val nativeParams = SdkConfig.networkAdToggle("inter_request_failed")
        AdUtils.logAdEvent(
            AdEventContext.forSingleAdUnit(
                "request_failed",
                interdShowParams ?: "",
                MaxAdFormat.INTERSTITIAL,
                null,
                reportTd = nativeParams == 1,
                adUnitId
            )
        )

        loadAdDelay(delayMill)
    }

    override fun onAdLoaded(maxAd: MaxAd) {
        val nativeParams = SdkConfig.networkAdToggle("inter_loaded")
        AdUtils.logAdEvent(
            AdEventContext.forSingleAdUnit(
                "loaded",
                interdShowParams ?: "",
                null,
                maxAd,
                reportTd = nativeParams == 1,
                adUnitId
            )
        )
        interRetryAttempt = 0
        maxInterstitialAdLoading = false
        requestCount = 0
        // Revenue is per impression, so ×1000 gives eCPM: 0.0025 becomes 2.5. The callback below
        // sends the raw revenue, not this value.
        lastInterEcpm = maxAd.revenue * 1000.0
        var adInfo = JSONObject()
        try {
            adInfo.put("adType", "interstitial")
            adInfo.put("ecpm", maxAd.revenue)
            DefaultSdkListener.onEcpmCallback(adInfo.toString())
        } catch (e: Exception) {
        }
    }

    /**
     * Only logs; the reward reaches DefaultSdkListener in onAdHidden.
     */
    override fun onUserRewarded(maxAd: MaxAd, maxReward: MaxReward) {
        val nativeParams = SdkConfig.networkAdToggle("inter_rewarded")
        AdUtils.logAdEvent(
            AdEventContext.forSingleAdUnit(
                "rewarded",
                interdShowParams ?: "",
                null,
                maxAd,
                reportTd = nativeParams == 1,
                adUnitId
            )
        )
    }

    /**
     * Resets reward mode and pending values, then shows only if ready; otherwise hasInterstitialAD
     * starts a load and no listener callback fires. With no activity it returns after storing the
     * params but before setting the revenue diff.
     */
    fun showInterstitialAD(params: String, interInterRevenueDiffForImpression: Double? = null) {
        useRewardCallbacks = false
        pendingInterReplaceReport = null
        pendingInterInterRevenueDiff = null
        if (hasInterstitialAD()) {
            interdShowParams = params
            extraParams = parseParamsToMap(params)
            val activity = GlobalRef.activity ?: return
            pendingInterInterRevenueDiff = interInterRevenueDiffForImpression
            interstitialAd?.showAd(activity)
        }
    }

    /**
     * 互插作为激励：使用 [MaxInterstitialAd] 展示。
     * 激励奖励与关闭回调由 [MaxRewardedAdListener.onAdHidden]（[useRewardCallbacks]）统一下发。
     */
    fun showInterstitialAsReward(
        params: String,
        interReplaceReport: InterReplaceRewardReport? = null,
        interInterRevenueDiffForImpression: Double? = null,
    ) {
        // The caller expects a rewarded result, so an unavailable ad is reported as a rewarded
        // show failure.
        if (!hasInterstitialAD()) {
            DefaultSdkListener.onRewardedAdShowFailed()
            return
        }
        pendingInterReplaceReport = interReplaceReport
        interdShowParams = params
        extraParams = parseParamsToMap(params)
        val activity = GlobalRef.activity
        // Without an activity nothing can be shown, so the pending report and reward mode are
        // undone before reporting failure.
        if (activity == null) {
            useRewardCallbacks = false
            pendingInterReplaceReport = null
            pendingInterInterRevenueDiff = null
            DefaultSdkListener.onRewardedAdShowFailed()
            return
        }
        // Reward mode is set right before showAd so every callback of this show routes to the
        // rewarded listener methods.
        useRewardCallbacks = true
        pendingInterInterRevenueDiff = interInterRevenueDiffForImpression
        interstitialAd?.showAd(activity)
    }
}
