/*
 * Manages one MAX interstitial ad unit: it loads the ad in the background, shows it either as a
 * plain interstitial or in reward mode, and passes MAX callbacks on to the SDK listener and the
 * event log. tryToLoadAd checks and creates the MaxInterstitialAd under a mutex on the IO scope,
 * then hands off to loadAdDelay on the main scope, which logs the request and calls loadAd. The
 * MAX callbacks clear the loading flags and schedule further loads: with backoff after a failure,
 * and shortly after the ad is hidden. The show methods store the params, the pending report and
 * the revenue diff, and the display and close callbacks later read them. useRewardCallbacks
 * decides whether each callback goes to the rewarded or the interstitial listener methods.
 */
package com.dordavo.sdk.android.ad.max.parallel

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxInterstitialAd
import com.dordavo.sdk.android.ad.max.AdEventContext
import com.dordavo.sdk.android.ad.max.AdUtils
import com.dordavo.sdk.android.ad.max.InterReplaceRewardReport
import com.dordavo.sdk.android.ad.max.parallel.revenue.ParallelInterstitialAdRevenueListener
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

/** Logic for interstitial ad. */
@Suppress("DEPRECATION")
internal class ParallelInterstitialAdListener(val adUnitId: String) : MaxRewardedAdListener {

    /**
     * Serializes the check-and-create step in tryToLoadAd; the work inside loadAdDelay runs on a
     * separate coroutine and is not covered by this lock.
     */
    private val  loadMutex = Mutex()

    /** Retry attempts, used for exponential backoff. */
    private var retryAttempt = 0

    /** Prevents starting a new auto-load while one is already in-flight. */
    @Volatile
    private var adLoading = false

    /** Incremented each time a load is scheduled; a loading timeout only applies to its own load. */
    @Volatile
    private var loadGeneration = 0

    /**
     * Null until the first tryToLoadAd; replaced by a new instance once requestCount reaches 3.
     */
    private var interstitialAd : MaxInterstitialAd? = null

    /** Number of auto-load attempts. After 3 attempts, the MAX ad instance will be recreated. */
    @Volatile
    private var requestCount : Int = 0
    /**
     * Params of the last show call; request and loaded events also reuse them, and "" is sent when
     * null.
     */
    var adShowParams:String? = null

    /** Start time of ad display, used for calculating ad duration. */
    var adShowTimeStart: Long = System.currentTimeMillis()

    /** Track ad show duration. */
    var adShowTime: Int = 0

    /** Extra params parsed from the last show call, used for the close event. */
    var extraParams: MutableMap<String, Any>? = null

    /** Set on [showAsReward]; cleared when the ad is displayed or fails to display. Merged into impression params. */
    @Volatile
    private var pendingInterReplaceReport: InterReplaceRewardReport? = null

    /** Revenue diff for the next **impression** only; cleared when that impression is logged or when show cannot proceed. */
    @Volatile
    private var pendingInterInterRevenueDiff: Double? = null

    /** True during MAX rewarded callbacks for a show started from [showAsReward]. */
    @Volatile
    var useRewardCallbacks = false
        private set

    /** Last loaded ad eCPM (revenue * 1000), updated in [onAdLoaded]. */
    @Volatile
    var lastEcpm = 0.0
        private set

    /**
     * Proceed auto-load ad. if request count reaches 3, recreate MAX
     * interstitial ad instance.
     */
    private fun tryToLoadAd() {
        // The lock is held only for the readiness check and the instance creation; the 300 ms wait
        // happens in the coroutine launched by loadAdDelay.
        GlobalRef.ioScope.launch {
            loadMutex.withLock {
                // The flag is cleared by onAdLoaded, onAdLoadFailed, onAdDisplayFailed, or the 30
                // s timeout in loadAdDelay.
                if (adLoading) {
                    SdkAndroidLog.i("MaxxSdk", "ParallelInterstitialAdListener[$adUnitId] already loading")
                    return@launch
                }
                adLoading = true
                // An ad that is already loaded needs no request, so the flag is released at once
                // and later calls are not blocked.
                if (isReady()) {
                    adLoading = false
                    return@launch
                }
                // requestCount counts loadAd calls since the last loaded or failed callback; if
                // three calls got neither callback (e.g. ones released by the 30 s timeout), the
                // instance is rebuilt.
                val isRecreateAd: Boolean = requestCount >= 3
                if (interstitialAd == null || isRecreateAd) {
                    if (isRecreateAd) {
                        requestCount = 0
                        // The old instance is destroyed before it is replaced, and the reset is
                        // logged as its own event.
                        interstitialAd?.destroy()
                        val eventParams = JSONObject()
                        try {
                            eventParams.put("sdk_ad_type", "interstitial")
                            eventParams.put("sdk_ad_unit_id", adUnitId)
                        } catch (_: Exception) {
                        }
                        SdkManager.tdEventLog("sdk_ad_inst_reset", eventParams.toString())
                    }
                    interstitialAd = MaxInterstitialAd(adUnitId)
                    // Both the ad listener and the revenue listener are attached to every new
                    // instance.
                    interstitialAd?.setListener(this@ParallelInterstitialAdListener)
                    interstitialAd?.setRevenueListener(ParallelInterstitialAdRevenueListener(this@ParallelInterstitialAdListener))
                }
                loadAdDelay(300L)
            }
        }
    }

    /**
     * miles is a delay in milliseconds. The flag is set again because callers such as
     * onAdLoadFailed clear it first. Each call takes a new generation number, so only the most
     * recent load may clear the flag after the 30 s timeout. Example: a call takes generation 4
     * and another call takes 5; when the first call's timeout ends it sees 5 ≠ 4 and leaves the
     * flag alone.
     */
    private fun loadAdDelay(miles: Long) {
        GlobalRef.mainScope.launch {
            adLoading = true
            val generation = ++loadGeneration
            delay(miles)
            // With no instance there is nothing to load, so the flag is released right away; the
            // request event below is still logged.
            if (interstitialAd == null) {
                adLoading = false
            }
            AdUtils.logAdEvent(
                AdEventContext.forSingleAdUnit(
                    "request",
                    adShowParams ?: "",
                    MaxAdFormat.INTERSTITIAL,
                    null,
                    SdkConfig.networkAdToggle("inter_request") == 1,
                    adUnitId,
                ),
            )
            if (interstitialAd != null) {
                requestCount++
            }
            // Safe call; when the instance is null this does nothing.
            interstitialAd?.loadAd()
            // Once it is in the loading state for too long, it will be reset.
            delay(
                TimeUnit.SECONDS.toMillis(
                    30
                )
            )
            if (loadGeneration == generation) {
                adLoading = false
            }
        }
    }

    fun init() {
        tryToLoadAd()
    }

    /**
     * Returns whether an ad is ready; when none is, it starts a load as a side effect.
     */
    fun hasAd() : Boolean{
        if (isReady()) {
            return true
        }
        tryToLoadAd()
        return false
    }
    fun isReady(): Boolean =
        interstitialAd?.isReady() ?: false


    /**
     * Copies each top-level key; nested objects and arrays stay as JSONObject or JSONArray values.
     */
    private fun parseParamsToMap(params: String): MutableMap<String, Any> {
        try {
            val json = JSONObject(params)
            val map = mutableMapOf<String, Any>()
            json.keys().forEach { key ->
                map[key] = json.get(key)
            }
            return map
        } catch (e: Exception) {
            // Non-JSON params yield an empty map
            return mutableMapOf()
        }
    }

    /** Show as a plain interstitial. */
    fun showAd(
        params: String,
        interInterRevenueDiffForImpression: Double? = null,
    ) {
        // Reward mode and the replace report are reset before the readiness check, so a plain show
        // never inherits a previous reward-mode state.
        useRewardCallbacks = false
        pendingInterReplaceReport = null

        if (!hasAd()) {
            SdkAndroidLog.i("MaxxSdk", "ParallelInterstitialAdListener[$adUnitId] no ad ready")
            return
        }

        adShowParams = params
        extraParams = parseParamsToMap(params)

        val currentActivity = GlobalRef.activity
        if (currentActivity != null) {
            // The revenue diff is set only when showAd is really called; with no activity it is
            // cleared and no MAX callback follows.
            pendingInterInterRevenueDiff = interInterRevenueDiffForImpression
            interstitialAd?.showAd(currentActivity)
        } else {
            pendingInterInterRevenueDiff = null
        }
    }

    /**
     * Show as rewarded: MAX calls rewarded callbacks; call SDK
     * [DefaultSdkListener.onRewardedAdShowFailed] when no ad is ready or no activity is available,
     * [DefaultSdkListener.onRewardedAdShow] when displayed, then [DefaultSdkListener.onRewardedAdClick] /
     * [DefaultSdkListener.onRewardedAdReward] / [DefaultSdkListener.onRewardedAdClose] when MAX fires.
     */
    fun showAsReward(
        params: String,
        interReplaceReport: InterReplaceRewardReport? = null,
        interInterRevenueDiffForImpression: Double? = null,
    ) {
        // The failure is reported at once; hasAd has already started a load.
        if (!hasAd()) {
            DefaultSdkListener.onRewardedAdShowFailed()
            return
        }
        // The pending values must be set before showAd so that onAdDisplayed can merge them into
        // the impression params.
        pendingInterReplaceReport = interReplaceReport
        pendingInterInterRevenueDiff = interInterRevenueDiffForImpression
        adShowParams = params
        extraParams = parseParamsToMap(params)

        val currentActivity = GlobalRef.activity
        if (currentActivity != null) {
            // Set before showAd so that every MAX callback for this show goes to the rewarded
            // listener methods.
            useRewardCallbacks = true
            interstitialAd?.showAd(currentActivity)
        } else {
            useRewardCallbacks = false
            pendingInterReplaceReport = null
            pendingInterInterRevenueDiff = null
            DefaultSdkListener.onRewardedAdShowFailed()
        }
    }

    /**
     * Turns extraParams, including the adtime added in onAdHidden, back into JSON; it uses the raw
     * adShowParams when there is no map or when put throws.
     */
    private fun buildCloseParams(): String {
        extraParams?.let { map ->
            return try {
                val result = JSONObject()
                map.forEach { (key, value) ->
                    result.put(key, value)
                }
                result.toString()
            } catch (e: Exception) {
                adShowParams ?: ""
            }
        }
        return adShowParams ?: ""
    }

    // MAX Ad Listener
    override fun onAdLoaded(maxAd: MaxAd) {
        SdkAndroidLog.i("MaxxSdk", "ParallelInterstitialAdListener[$adUnitId] onAdLoaded")
        AdUtils.logAdEvent(
            AdEventContext.forSingleAdUnit(
                "loaded",
                adShowParams ?: "",
                null,
                maxAd,
                SdkConfig.networkAdToggle("inter_loaded") == 1,
                adUnitId,
            ),
        )
        retryAttempt = 0
        adLoading = false
        requestCount = 0
        // eCPM is revenue per thousand impressions, e.g. revenue 0.0025 gives 2.5.
        lastEcpm = maxAd.getRevenue() * 1000

    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        SdkAndroidLog.i("MaxxSdk", "ParallelInterstitialAdListener[$adUnitId] onAdLoadFailed: ${error.message}")

        // Backoff grows per failure: attempt 1 waits 2 s, attempt 3 waits 8 s, and from attempt 6
        // on it stays at 64 s; onAdLoaded sets the count back to 0.
        retryAttempt++
        adLoading = false
        requestCount = 0

        val retryDelay = TimeUnit.SECONDS.toMillis(2.0.pow(min(6, retryAttempt)).toLong())
        AdUtils.logAdEvent(
            AdEventContext.forSingleAdUnit(
                "request_failed",
                adShowParams ?: "",
                MaxAdFormat.INTERSTITIAL,
                null,
                SdkConfig.networkAdToggle("inter_request_failed") == 1,
                adUnitId,
            ),
        )
        // Goes straight to loadAdDelay, which skips the adLoading check and never rebuilds the
        // instance.
        loadAdDelay(retryDelay)
    }

    override fun onAdDisplayed(maxAd: MaxAd) {
        SdkAndroidLog.i("MaxxSdk", "ParallelInterstitialAdListener[$adUnitId] onAdDisplayed")
        val eventIsTd = SdkConfig.networkAdToggle("inter_impression") == 1
        // The merge reads the pending report and diff before they are cleared, so they apply to
        // this single impression.
        val paramsForImpressionEvent =
            InterReplaceRewardReport.mergeIntoImpressionParams(
                adShowParams,
                pendingInterReplaceReport,
                pendingInterInterRevenueDiff,
                null,
                null,
            )
        pendingInterReplaceReport = null
        pendingInterInterRevenueDiff = null
        AdUtils.logAdEvent(
            AdEventContext.forSingleAdUnit(
                "impression",
                paramsForImpressionEvent,
                null,
                maxAd,
                eventIsTd,
                adUnitId,
            ),
        )
        // The duration timer restarts on every display and is read in onAdHidden.
        adShowTimeStart = System.currentTimeMillis()
        adShowTime = 0
        if (useRewardCallbacks) {
            DefaultSdkListener.onRewardedAdShow()
        } else {
            DefaultSdkListener.onInterstitialAdShow()
        }
    }

    override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
        SdkAndroidLog.i("MaxxSdk", "ParallelInterstitialAdListener[$adUnitId] onAdDisplayFailed: ${error.message}")
        adLoading = false
        // retryAttempt is not incremented here, so the delay follows the last load-failure count,
        // e.g. 0 gives 1 s.
        val retryDelay = TimeUnit.SECONDS.toMillis(2.0.pow(min(6, retryAttempt)).toLong())
        AdUtils.logAdEvent(
            AdEventContext.forSingleAdUnit(
                "request_failed",
                adShowParams ?: "",
                null,
                maxAd,
                SdkConfig.networkAdToggle("inter_request_failed") == 1,
                this.adUnitId,
            ),
        )
        loadAdDelay(retryDelay)
        // Reward mode clears both pending values and the flag; plain mode clears only the diff,
        // because showAd had already cleared the report.
        if (useRewardCallbacks) {
            pendingInterReplaceReport = null
            pendingInterInterRevenueDiff = null
            useRewardCallbacks = false
            DefaultSdkListener.onRewardedAdShowFailed()
        } else {
            pendingInterInterRevenueDiff = null
            DefaultSdkListener.onInterstitialAdShowFailed()
        }
    }

    override fun onAdClicked(maxAd: MaxAd) {
        SdkAndroidLog.i("MaxxSdk", "ParallelInterstitialAdListener[$adUnitId] onAdClicked")
        AdUtils.logAdEvent(
            AdEventContext.forSingleAdUnit(
                "click",
                adShowParams ?: "",
                null,
                maxAd,
                SdkConfig.networkAdToggle("inter_click") == 1,
                adUnitId,
            ),
        )
        if (useRewardCallbacks) {
            DefaultSdkListener.onRewardedAdClick()
        } else {
            DefaultSdkListener.onInterstitialAdClick()
        }
    }

    override fun onAdHidden(maxAd: MaxAd) {
        SdkAndroidLog.i("MaxxSdk", "ParallelInterstitialAdListener[$adUnitId] onAdHidden")
        // Whole seconds, truncated: 12 345 ms gives 12.
        adShowTime = ((System.currentTimeMillis() - adShowTimeStart) / 1000).toInt()
        // Stored in extraParams so that buildCloseParams includes it in the close event.
        extraParams?.put("adtime", adShowTime)
        AdUtils.logAdEvent(
            AdEventContext.forSingleAdUnit(
                "close",
                buildCloseParams(),
                null,
                maxAd,
                SdkConfig.networkAdToggle("inter_close") == 1,
                adUnitId,
            ),
        )
        // In reward mode every close reports the reward and then the close, and the flag is
        // cleared for the next show.
        if (useRewardCallbacks) {
            useRewardCallbacks = false
            DefaultSdkListener.onRewardedAdReward()
            DefaultSdkListener.onRewardedAdClose()
        } else {
            DefaultSdkListener.onInterstitialAdClose()
        }
        // Starts loading the next ad 300 ms after close, without the adLoading check in
        // tryToLoadAd.
        loadAdDelay(300L)
    }

    /**
     * Only logs the event; the SDK reward callback fires from onAdHidden.
     */
    override fun onUserRewarded(maxAd: MaxAd, maxReward: MaxReward) {
        AdUtils.logAdEvent(
            AdEventContext.forSingleAdUnit(
                "rewarded",
                adShowParams ?: "",
                null,
                maxAd,
                SdkConfig.networkAdToggle("inter_rewarded") == 1,
                adUnitId,
            ),
        )
    }

}
