/*
 * Keeps one rewarded ad unit of the AppLovin MAX SDK loaded and shown, and reports each lifecycle
 * stage through AdUtils.logAdEvent. tryToLoadAd runs on the IO scope under loadMutex, creates or
 * recreates the MaxRewardedAd instance, then hands off to loadAdDelay, which waits on the main
 * scope and calls loadAd. The SDK callbacks reset or advance shared state: adLoading blocks
 * duplicate loads, requestCountWithNoCallback tracks loads with no answer, and rewardRetryAttempt
 * sets the backoff. Revenue diffs stored by showAd are used by onAdDisplayed, and after a close, a
 * failed load or a failed display a new load is scheduled.
 */
package com.dordavo.sdk.android.ad.max.parallel

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.dordavo.sdk.android.ad.max.AdEventContext
import com.dordavo.sdk.android.ad.max.AdUtils
import com.dordavo.sdk.android.ad.max.InterReplaceRewardReport
import com.dordavo.sdk.android.ad.max.parallel.revenue.ParallelRewardAdRevenueListener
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
 * Registered as both the load/show listener of the ad instance it creates, and passed to the
 * revenue listener attached to that instance.
 */
class ParallelRewardAdListener(val adUnitId: String) : MaxRewardedAdListener {

    private var rewardedAd: MaxRewardedAd? = null
    /**
     * Failed loads since the last successful one; used as the backoff exponent.
     */
    private var rewardRetryAttempt = 0

    /**
     * Loads issued on an existing instance with no loaded or failed callback yet; at 3,
     * tryToLoadAd destroys and recreates the instance.
     */
    @Volatile
    private var requestCountWithNoCallback = 0

    /**
     * While true, tryToLoadAd returns without starting another load.
     */
    @Volatile
    private var adLoading = false

    /** Incremented each time a load is scheduled; a loading timeout only applies to its own load. */
    @Volatile
    private var loadGeneration = 0
    /**
     * Makes the check and set of adLoading in tryToLoadAd one step for concurrent callers.
     */
    private val loadMutex = kotlinx.coroutines.sync.Mutex()
    /**
     * Revenue of the last loaded ad times 1000, e.g. 0.002 becomes 2.0.
     */
    @Volatile var lastEcpm: Double = 0.0
        private set

    var adShowParams: String? = null
    /**
     * Set by onUserRewarded and reset in showAd; onAdHidden reads it to decide whether to send the
     * reward callback.
     */
    private var isReward = false
    var adShowTime: Int = 0
    var extraParams: MutableMap<String, Any>? = null

    /** Revenue diffs merged into the next impression event, then cleared. */
    @Volatile
    private var pendingRewardRewardRevenueDiff: Double? = null

    @Volatile
    private var pendingRewardInterRevenueDiff: Double? = null

    var adShowTimeStart: Long = System.currentTimeMillis()

    /**
     * When extraParams is set, serializes it, including the adtime added in onAdHidden; a JSON
     * error or a null map falls back to the raw show params or an empty string.
     */
    private fun buildCloseParams(): String {
        extraParams?.let {
            return try {
                JSONObject().apply {
                    extraParams?.forEach { (k, v) -> put(k, v) }
                }.toString()
            } catch (e: Exception) {
                adShowParams ?: ""
            }
        }
        return adShowParams ?: ""
    }

    /**
     * Params that are not a JSON object give an empty map, so the close event then carries only
     * adtime.
     */
    private fun parseParamsToMap(params: String): MutableMap<String, Any> {
        return try {
            val json = JSONObject(params)
            val map = mutableMapOf<String, Any>()
            json.keys().forEach { key ->
                map[key] = json.get(key)
            }
            map
        } catch (e: Exception) {
            mutableMapOf()
        }
    }

    fun isReady(): Boolean = rewardedAd?.isReady == true

    fun init() {
        tryToLoadAd()
    }

    /**
     * Marks a load as pending, waits the given milliseconds, logs a request event and calls loadAd
     * on the current instance.
     */
    private fun loadAdDelay(miles: Long) {
        GlobalRef.mainScope.launch {
            adLoading = true
            // Each scheduled load gets a new number; only the newest one may clear adLoading when
            // its timer ends.
            val generation = ++loadGeneration
            delay(miles)
            // With no instance the flag is released. Otherwise it stays set until a load callback
            // arrives or this load's 30 s timer clears it.
            if (rewardedAd == null) {
                adLoading = false
            }
            val toggle = SdkConfig.networkAdToggle("reward_request")
            AdUtils.logAdEvent(
                AdEventContext.forSingleAdUnit(
                    "request",
                    adShowParams ?: "",
                    MaxAdFormat.REWARDED,
                    reportTd = toggle == 1,
                    mediationId = adUnitId
                )
            )
            // Counted only when a load is really issued, so a missing instance does not push
            // toward a reset.
            if (rewardedAd != null) {
                requestCountWithNoCallback++
            }
            rewardedAd?.loadAd()
            // Clears the loading flag 30 seconds later unless a newer load was scheduled since.
            delay(TimeUnit.SECONDS.toMillis(30))
            if (loadGeneration == generation) {
                adLoading = false
            }
        }
    }

    /**
     * Returns early when a load is pending or an ad is already ready; otherwise makes sure an
     * instance exists and schedules a load after 300 ms.
     */
    private fun tryToLoadAd() {
        GlobalRef.ioScope.launch {
            loadMutex.withLock {
                if (adLoading) {
                    SdkAndroidLog.i("MaxxSdk", "ParallelRewardAdListener[$adUnitId] already loading")
                    return@launch
                }
                adLoading = true

                if (isReady()) {
                    adLoading = false
                    return@launch
                }
                // After three loads with no loaded or failed callback, e.g. loadAd calls that
                // never answered, the old instance is destroyed and a reset event is logged.
                val needReset = requestCountWithNoCallback >= 3
                if (rewardedAd == null || needReset) {
                    if (needReset) {
                        requestCountWithNoCallback = 0
                        rewardedAd?.destroy()
                        val payload = JSONObject()
                        try {
                            payload.put("sdk_ad_type", "rewarded")
                            payload.put("sdk_ad_unit_id", adUnitId)
                        } catch (e: Exception) {
                        }
                        SdkManager.tdEventLog("sdk_ad_inst_reset", payload.toString())
                    }
                    // Listener and revenue listener are attached again to every new instance.
                    rewardedAd = MaxRewardedAd.getInstance(adUnitId)
                    rewardedAd?.setListener(this@ParallelRewardAdListener)
                    rewardedAd?.setRevenueListener(ParallelRewardAdRevenueListener(this@ParallelRewardAdListener))
                }
                // The load runs in its own coroutine, so the mutex is released at once while
                // adLoading stays true.
                loadAdDelay(300L)
            }
        }
    }

    /**
     * A false result also starts a load, so callers that poll this refill the unit.
     */
    fun hasAd(): Boolean {
        if (isReady()) {
            return true
        }
        tryToLoadAd()
        return false
    }

    fun showAd(
        params: String,
        rewardRewardRevenueDiffForImpression: Double? = null,
        rewardInterRevenueDiffForImpression: Double? = null
    ) {
        // hasAd starts a load when nothing is ready, so the next call may succeed.
        if (!hasAd()) {
            SdkAndroidLog.i("MaxxSdk", "ParallelRewardAdListener[$adUnitId] no ad ready")
            return
        }
        adShowParams = params
        extraParams = parseParamsToMap(params)
        val activity: Activity? = GlobalRef.activity
        SdkAndroidLog.i("MaxxSdk", "ParallelRewardAdListener[$adUnitId] showAd activity=${activity != null}")
        // With no activity nothing is shown, and the diffs are dropped so they cannot be merged
        // into a later impression.
        if (activity != null) {
            pendingRewardRewardRevenueDiff = rewardRewardRevenueDiffForImpression
            pendingRewardInterRevenueDiff = rewardInterRevenueDiffForImpression
            rewardedAd?.showAd(activity)
        } else {
            pendingRewardRewardRevenueDiff = null
            pendingRewardInterRevenueDiff = null
        }
        // Resets the reward flag once showAd has been called.
        isReward = false
    }

    override fun onAdLoaded(maxAd: MaxAd) {
        SdkAndroidLog.i("MaxxSdk", "ParallelRewardAdListener[$adUnitId] onAdLoaded")
        val toggle = SdkConfig.networkAdToggle("reward_loaded")
        AdUtils.logAdEvent(
            AdEventContext.forSingleAdUnit(
                "loaded",
                adShowParams ?: "",
                reportTd = toggle == 1,
                mediationId = adUnitId,
                maxAd = maxAd
            )
        )
        rewardRetryAttempt = 0
        adLoading = false
        requestCountWithNoCallback = 0
        // A successful load clears the backoff, the pending flag and the no-callback count.
        lastEcpm = maxAd.revenue * 1000.0
    }

    /**
     * Inside this method adUnitId is the callback parameter, not the property, so the log and
     * event use the id the SDK passes.
     */
    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        SdkAndroidLog.i("MaxxSdk", "ParallelRewardAdListener[$adUnitId] onAdLoadFailed: ${error.message}")
        rewardRetryAttempt++
        adLoading = false
        requestCountWithNoCallback = 0
        // Backoff doubles per failure and is capped at 2^6: attempt 1 waits 2 s, attempt 3 waits 8
        // s, attempt 6 and later wait 64 s.
        val retryDelay = TimeUnit.SECONDS.toMillis(2.0.pow(rewardRetryAttempt.coerceAtMost(6)).toLong())
        val toggle = SdkConfig.networkAdToggle("reward_request_failed")
        AdUtils.logAdEvent(
            AdEventContext.forSingleAdUnit(
                "request_failed",
                adShowParams ?: "",
                MaxAdFormat.REWARDED,
                reportTd = toggle == 1,
                mediationId = adUnitId
            )
        )
        loadAdDelay(retryDelay)
    }

    override fun onAdDisplayed(maxAd: MaxAd) {
        SdkAndroidLog.i("MaxxSdk", "ParallelRewardAdListener[$adUnitId] onAdDisplayed")
        val toggle = SdkConfig.networkAdToggle("reward_impression")
        val mergedImpression = InterReplaceRewardReport.mergeIntoImpressionParams(
            adShowParams,
            null,
            null,
            pendingRewardRewardRevenueDiff,
            pendingRewardInterRevenueDiff
        )
        // Cleared after merging so each diff is reported with one impression only.
        pendingRewardRewardRevenueDiff = null
        pendingRewardInterRevenueDiff = null
        AdUtils.logAdEvent(
            AdEventContext.forSingleAdUnit(
                "impression",
                mergedImpression,
                reportTd = toggle == 1,
                mediationId = adUnitId,
                maxAd = maxAd,
            )
        )
        // Starts the timer that onAdHidden turns into adShowTime.
        adShowTimeStart = System.currentTimeMillis()
        adShowTime = 0
        DefaultSdkListener.onRewardedAdShow()
    }

    override fun onAdHidden(maxAd: MaxAd) {
        SdkAndroidLog.i("MaxxSdk", "ParallelRewardAdListener[$adUnitId] onAdHidden")
        // Whole seconds on screen, e.g. 31,500 ms gives 31.
        adShowTime = ((System.currentTimeMillis() - adShowTimeStart) / 1000).toInt()
        extraParams?.put("adtime", adShowTime)
        val toggle = SdkConfig.networkAdToggle("reward_close")
        AdUtils.logAdEvent(
            AdEventContext.forSingleAdUnit(
                "close",
                buildCloseParams(),
                reportTd = toggle == 1,
                mediationId = adUnitId,
                maxAd = maxAd
            )
        )
        // Preloads the next ad; the reward callback fires before the close callback.
        loadAdDelay(300)
        if (isReward) {
            DefaultSdkListener.onRewardedAdReward()
        }
        DefaultSdkListener.onRewardedAdClose()
    }

    override fun onAdClicked(maxAd: MaxAd) {
        SdkAndroidLog.i("MaxxSdk", "ParallelRewardAdListener[$adUnitId] onAdClicked")
        val toggle = SdkConfig.networkAdToggle("reward_click")
        AdUtils.logAdEvent(
            AdEventContext.forSingleAdUnit(
                "click",
                adShowParams ?: "",
                reportTd = toggle == 1,
                mediationId = adUnitId,
                maxAd = maxAd
            )
        )
        DefaultSdkListener.onRewardedAdClick()
    }

    override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
        SdkAndroidLog.i("MaxxSdk", "ParallelRewardAdListener[$adUnitId] onAdDisplayFailed: ${error.message}")
        adLoading = false
        pendingRewardRewardRevenueDiff = null
        pendingRewardInterRevenueDiff = null
        // A failed display does not raise rewardRetryAttempt, so right after a good load (attempt
        // 0) the reload waits 1 s.
        val retryDelay = TimeUnit.SECONDS.toMillis(2.0.pow(rewardRetryAttempt.coerceAtMost(6)).toLong())
        DefaultSdkListener.onRewardedAdShowFailed()
        loadAdDelay(retryDelay)
    }

    override fun onUserRewarded(maxAd: MaxAd, maxReward: MaxReward) {
        SdkAndroidLog.i("MaxxSdk", "ParallelRewardAdListener[$adUnitId] onUserRewarded")
        isReward = true
    }
}
