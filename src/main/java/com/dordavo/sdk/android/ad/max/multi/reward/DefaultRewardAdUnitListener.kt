/*
 * Handles the AppLovin MAX rewarded-ad callbacks for the default reward ad unit. Each callback
 * updates the unit's own state through MultiRewardAdUnitInstance and the shared pricing and retry
 * fields on MultiAdUnitRewardManager. Most callbacks also log an ad event, with a per-event toggle
 * read from SdkConfig, and pass the result on to DefaultSdkListener. A load or display failure
 * schedules a reload with exponential backoff. Closing the ad resets every configured unit and
 * starts a new load after a short delay.
 */
package com.dordavo.sdk.android.ad.max.multi.reward

import android.util.Log
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.dordavo.sdk.android.ad.max.AdUtils
import com.dordavo.sdk.android.ad.max.InterReplaceRewardReport
import com.dordavo.sdk.android.ad.max.multi.createAdEventContext
import com.dordavo.sdk.android.ad.max.multi.MultiAdUnitRewardManager
import com.dordavo.sdk.android.config.SdkConfig
import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.impl.DefaultSdkListener
import com.dordavo.sdk.android.core.log.SdkAndroidLog
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

private const val TAG = "MaxxSdk"

class DefaultRewardAdUnitListener(
    private val defaultRewardUnit: MultiRewardAdUnitInstance
) : MaxRewardedAdListener {

    override fun onAdClicked(maxAd: MaxAd) {
        SdkAndroidLog.i(TAG, "Default ad unit clicked: ${defaultRewardUnit.config.adUnitId}")
        val multi = SdkConfig.networkAdToggle("reward_click") == 1
        AdUtils.logAdEvent(defaultRewardUnit.createAdEventContext("click", MultiAdUnitRewardManager.rewardAdShowParams ?: "", maxAd, multi, MultiAdUnitRewardManager.currentRetry, MultiAdUnitRewardManager.latestPcb, MultiAdUnitRewardManager.currentPcb))
        DefaultSdkListener.onRewardedAdClick()
    }

    /**
     * Starts the show timer that onAdHidden reads, and clears the last show time.
     */
    override fun onAdDisplayed(maxAd: MaxAd) {
        SdkAndroidLog.i(TAG, "Default ad unit displayed: ${defaultRewardUnit.config.adUnitId}")
        MultiAdUnitRewardManager.adShowTimeStart = System.currentTimeMillis()
        MultiAdUnitRewardManager.adShowTime = 0
        defaultRewardUnit.displayed()
        val multi = SdkConfig.networkAdToggle("reward_impression") == 1
        // The take calls hand the pending revenue differences to this impression, so each
        // difference is reported with at most one impression.
        val params = InterReplaceRewardReport.mergeIntoImpressionParams(
            MultiAdUnitRewardManager.rewardAdShowParams,
            null,
            null,
            MultiAdUnitRewardManager.takePendingRewardRewardRevenueDiffForImpression(),
            MultiAdUnitRewardManager.takePendingRewardInterRevenueDiffForImpression()
        )
        AdUtils.logAdEvent(defaultRewardUnit.createAdEventContext("impression", params, maxAd, multi, MultiAdUnitRewardManager.currentRetry, MultiAdUnitRewardManager.latestPcb, MultiAdUnitRewardManager.currentPcb))
        DefaultSdkListener.onRewardedAdShow()
    }

    /**
     * The reward and close callbacks are fired here, in that order, so the app learns of a reward
     * only after the ad is dismissed.
     */
    override fun onAdHidden(maxAd: MaxAd) {
        SdkAndroidLog.i(TAG, "Default ad unit hidden: ${defaultRewardUnit.config.adUnitId}")
        // Integer division gives whole seconds; for example, 4500 ms on screen gives an adtime of
        // 4.
        MultiAdUnitRewardManager.adShowTime = ((System.currentTimeMillis() - MultiAdUnitRewardManager.adShowTimeStart) / 1000).toInt()
        MultiAdUnitRewardManager.extraParams?.put("adtime", MultiAdUnitRewardManager.adShowTime)
        val multi = SdkConfig.networkAdToggle("reward_close") == 1
        // The extra params are sent as a JSON object when present, and the plain show params are
        // used if that serialisation throws.
        val param = if (MultiAdUnitRewardManager.extraParams != null) {
            try {
                val json = JSONObject()
                MultiAdUnitRewardManager.extraParams?.forEach { (k, v) -> json.put(k, v) }
                json.toString()
            } catch (e: Exception) {
                MultiAdUnitRewardManager.rewardAdShowParams ?: ""
            }
        } else MultiAdUnitRewardManager.rewardAdShowParams ?: ""
        AdUtils.logAdEvent(defaultRewardUnit.createAdEventContext("close", param, maxAd, multi, MultiAdUnitRewardManager.currentRetry, MultiAdUnitRewardManager.latestPcb, MultiAdUnitRewardManager.currentPcb))
        defaultRewardUnit.hidden()
        if (MultiAdUnitRewardManager.isReward) {
            DefaultSdkListener.onRewardedAdReward()
        }
        DefaultSdkListener.onRewardedAdClose()
        // The reload runs 300 ms later on the IO scope, after the close callbacks above have run.
        GlobalRef.ioScope.launch {
            delay(300)
            MultiAdUnitRewardManager.configuredAdUnits.forEach { it.reset() }
            // A positive price floor picks a unit by eCPM; otherwise the default unit is loaded,
            // which requires defaultAdUnit to be non-null.
            if (MultiAdUnitRewardManager.currentPcb > 0) {
                MultiAdUnitRewardManager.loadAdUnitByEcpm(MultiAdUnitRewardManager.currentPcb)
            } else {
                MultiAdUnitRewardManager.loadAdUnit(MultiAdUnitRewardManager.defaultAdUnit!!)
            }
        }
    }

    override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
        Log.e(TAG, "Default ad unit display failed: ${defaultRewardUnit.config.adUnitId}, error: ${error.message}")
        defaultRewardUnit.displayFailed()
        DefaultSdkListener.onRewardedAdShowFailed()
        // Clearing the pending differences keeps them from being attached to a later impression.
        MultiAdUnitRewardManager.setPendingRewardRewardRevenueDiffForImpression(null)
        MultiAdUnitRewardManager.setPendingRewardInterRevenueDiffForImpression(null)
        // The backoff is 2^min(6, retryAttempt) seconds, so it runs 1, 2, 4 … up to 64 s.
        // displayFailed does not raise retryAttempt, so repeated display failures keep the same
        // delay.
        val delayMillis = TimeUnit.SECONDS.toMillis(2.0.pow(min(6, defaultRewardUnit.retryAttempt)).toLong())
        GlobalRef.ioScope.launch {
            delay(delayMillis)
            MultiAdUnitRewardManager.loadAdUnit(defaultRewardUnit)
        }
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        Log.e(TAG, "Default ad unit load failed: $adUnitId, error: ${error.message}")
        // The delay is computed before loadFailed() increments retryAttempt, so the first failure
        // waits 1 s and the second waits 2 s.
        val delayMillis = TimeUnit.SECONDS.toMillis(2.0.pow(min(6, defaultRewardUnit.retryAttempt)).toLong())
        val multi = SdkConfig.networkAdToggle("reward_request_failed") == 1
        AdUtils.logAdEvent(defaultRewardUnit.createAdEventContext("request_failed", MultiAdUnitRewardManager.rewardAdShowParams ?: "", null, multi, MultiAdUnitRewardManager.currentRetry, MultiAdUnitRewardManager.latestPcb, MultiAdUnitRewardManager.currentPcb))
        defaultRewardUnit.loadFailed()
        GlobalRef.ioScope.launch {
            delay(delayMillis)
            MultiAdUnitRewardManager.loadAdUnit(defaultRewardUnit)
        }
    }

    override fun onAdLoaded(maxAd: MaxAd) {
        SdkAndroidLog.i(TAG, "Default ad unit loaded: ${defaultRewardUnit.config.adUnitId}, ECPM: ${maxAd.revenue}")
        // This runs before loaded(), so the manager sees the price floor values from before this
        // load updates them.
        MultiAdUnitRewardManager.onDefaultAdUnitFirstLoaded(maxAd.revenue)
        defaultRewardUnit.loaded(maxAd.revenue)
        val multi = SdkConfig.networkAdToggle("reward_loaded") == 1
        AdUtils.logAdEvent(defaultRewardUnit.createAdEventContext("loaded", MultiAdUnitRewardManager.rewardAdShowParams ?: "", maxAd, multi, MultiAdUnitRewardManager.currentRetry, MultiAdUnitRewardManager.latestPcb, MultiAdUnitRewardManager.currentPcb))
        try {
            // The eCPM report is best effort: any exception while building or delivering it is
            // swallowed.
            val ecpmJson = JSONObject().apply { put("adType", "rewarded");put("ecpm", maxAd.revenue) }
            (DefaultSdkListener::onEcpmCallback)(ecpmJson.toString())
        } catch (e: Exception) {}
    }

    override fun onUserRewarded(maxAd: MaxAd, maxReward: MaxReward) {
        SdkAndroidLog.i(TAG, "Default ad unit user rewarded: ${defaultRewardUnit.config.adUnitId}")
        // This only records the reward; onAdHidden reads the flag to fire the reward callback.
        MultiAdUnitRewardManager.isReward = true
    }
}
