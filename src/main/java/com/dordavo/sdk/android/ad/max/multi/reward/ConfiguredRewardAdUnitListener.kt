/*
 * Routes AppLovin MAX rewarded-ad callbacks for one configured ad unit into four places: the
 * unit's own status methods, the shared MultiAdUnitRewardManager state, event logging through
 * AdUtils, and the app-facing DefaultSdkListener callbacks. Each logged event carries the
 * manager's retry and pcb values, and its trace flag is true only when the matching SdkConfig
 * toggle equals 1. Load and display failures hand control back to the manager so it can try the
 * next unit. onAdDisplayed and onAdHidden share the timing fields, and onUserRewarded sets the
 * reward flag that onAdHidden reads. After hiding, a coroutine resets every configured unit and
 * starts a new load.
 */
package com.dordavo.sdk.android.ad.max.multi.reward

import android.util.Log
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.dordavo.sdk.android.ad.max.AdUtils
import com.dordavo.sdk.android.ad.max.InterReplaceRewardReport
import com.dordavo.sdk.android.ad.max.multi.MultiAdUnitRewardManager
import com.dordavo.sdk.android.ad.max.multi.createAdEventContext
import com.dordavo.sdk.android.config.SdkConfig
import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.impl.DefaultSdkListener
import com.dordavo.sdk.android.core.log.SdkAndroidLog
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Each listener is bound to one MultiRewardAdUnitInstance, but its callbacks read and write fields
 * on the MultiAdUnitRewardManager object, which all units share.
 */
internal class ConfiguredRewardAdUnitListener(
    private val unit: MultiRewardAdUnitInstance
) : MaxRewardedAdListener {

    override fun onAdLoaded(maxAd: MaxAd) {
        SdkAndroidLog.i("MaxxSdk", "Configured ad unit loaded: ${unit.config.adUnitId}, ECPM: ${maxAd.revenue}")
        // The unit records the loaded ad's revenue, which is the same value logged above and
        // pushed below as the ECPM.
        unit.loaded(maxAd.revenue)

        val reportTrace = SdkConfig.networkAdToggle("reward_loaded") == 1
        AdUtils.logAdEvent(
            unit.createAdEventContext(
                action = "loaded",
                params = MultiAdUnitRewardManager.rewardAdShowParams.orEmpty(),
                maxAd = maxAd,
                reportTd = reportTrace,
                currentRetry = MultiAdUnitRewardManager.currentRetry,
                latestPcb = MultiAdUnitRewardManager.latestPcb,
                currentPcb = MultiAdUnitRewardManager.currentPcb
            )
        )

        // 推送 ECPM 回调
        val json = JSONObject()
        // Any exception from building the JSON or from the app's ECPM callback is swallowed, so
        // the load callback still finishes normally.
        try {
            json.put("adType", "rewarded")
            json.put("ecpm", maxAd.revenue)
            json.put("adUnitId", unit.config.adUnitId)
            DefaultSdkListener.onEcpmCallback(json.toString())
        } catch (e: Exception) {}
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        Log.e("MaxxSdk", "Configured ad unit load failed: $adUnitId, error: ${error.message}")
        unit.loadFailed()

        // No MaxAd exists on a failed load, so this event context is built without one.
        val reportTrace = SdkConfig.networkAdToggle("reward_request_failed") == 1
        AdUtils.logAdEvent(
            unit.createAdEventContext(
                action = "request_failed",
                params = MultiAdUnitRewardManager.rewardAdShowParams.orEmpty(),
                reportTd = reportTrace,
                currentRetry = MultiAdUnitRewardManager.currentRetry,
                latestPcb = MultiAdUnitRewardManager.latestPcb,
                currentPcb = MultiAdUnitRewardManager.currentPcb
            )
        )

        // 加载失败，尝试加载下一个 Unit
        MultiAdUnitRewardManager.tryLoadNextAdUnit()
    }

    override fun onAdDisplayed(maxAd: MaxAd) {
        SdkAndroidLog.i("MaxxSdk", "Configured ad unit displayed: ${unit.config.adUnitId}")
        // The start time is stamped here for onAdHidden to subtract. adShowTime is zeroed so a
        // value from an earlier show does not remain while this ad is on screen.
        MultiAdUnitRewardManager.adShowTimeStart = System.currentTimeMillis()
        MultiAdUnitRewardManager.adShowTime = 0
        unit.displayed()

        val reportTrace = SdkConfig.networkAdToggle("reward_impression") == 1
        // Both pending revenue differences are fetched through the take methods and merged into
        // the impression params. onAdDisplayFailed instead sets the same pending values to null.
        val replacementParams = InterReplaceRewardReport.mergeIntoImpressionParams(
            MultiAdUnitRewardManager.rewardAdShowParams,
            null,
            null,
            MultiAdUnitRewardManager.takePendingRewardRewardRevenueDiffForImpression(),
            MultiAdUnitRewardManager.takePendingRewardInterRevenueDiffForImpression()
        )
        AdUtils.logAdEvent(
            unit.createAdEventContext(
                action = "impression",
                params = replacementParams,
                maxAd = maxAd,
                reportTd = reportTrace,
                currentRetry = MultiAdUnitRewardManager.currentRetry,
                latestPcb = MultiAdUnitRewardManager.latestPcb,
                currentPcb = MultiAdUnitRewardManager.currentPcb
            )
        )

        // 回调广告展示
        DefaultSdkListener.onRewardedAdShow()
    }

    override fun onAdHidden(maxAd: MaxAd) {
        SdkAndroidLog.i("MaxxSdk", "Configured ad unit hidden: ${unit.config.adUnitId}")
        // Integer division gives whole seconds. For example, a start at 10000 ms and a hide at
        // 14700 ms gives 4700 / 1000 = 4.
        MultiAdUnitRewardManager.adShowTime =
            ((System.currentTimeMillis() - MultiAdUnitRewardManager.adShowTimeStart) / 1000).toInt()
        // adtime is added only when extraParams exists. When it is null, the close event falls
        // back to the show params, which carry no duration.
        MultiAdUnitRewardManager.extraParams?.put("adtime", MultiAdUnitRewardManager.adShowTime)

        val reportTrace = SdkConfig.networkAdToggle("reward_close") == 1
        AdUtils.logAdEvent(
            unit.createAdEventContext(
                action = "close",
                params = if (MultiAdUnitRewardManager.extraParams == null) {
                    MultiAdUnitRewardManager.rewardAdShowParams.orEmpty()
                } else {
                    try {
                        JSONObject().apply {
                            MultiAdUnitRewardManager.extraParams?.forEach { (key, value) ->
                                put(key, value)
                            }
                        }.toString()
                    } catch (e: Exception) {
                        MultiAdUnitRewardManager.rewardAdShowParams.orEmpty()
                    }
                },
                maxAd = maxAd,
                reportTd = reportTrace,
                currentRetry = MultiAdUnitRewardManager.currentRetry,
                latestPcb = MultiAdUnitRewardManager.latestPcb,
                currentPcb = MultiAdUnitRewardManager.currentPcb
            )
        )

        unit.hidden()

        // isReward is set by onUserRewarded. Checking it here, before the close callback, means
        // the app receives the reward callback before the close callback.
        if (MultiAdUnitRewardManager.isReward) {
            DefaultSdkListener.onRewardedAdReward()
        }

        DefaultSdkListener.onRewardedAdClose()

        // 重置并加载下一个广告
        GlobalRef.ioScope.launch {
            // Waits 300 ms on the IO scope before resetting every configured unit and starting the
            // next load.
            delay(300)
            MultiAdUnitRewardManager.configuredAdUnits.forEach { it.reset() }
            // A positive currentPcb selects a unit by ECPM; otherwise the default unit is loaded.
            // defaultAdUnit must be set in that branch, because `!!` throws on null.
            if (MultiAdUnitRewardManager.currentPcb > 0) {
                MultiAdUnitRewardManager.loadAdUnitByEcpm(MultiAdUnitRewardManager.currentPcb)
            } else {
                MultiAdUnitRewardManager.loadAdUnit(MultiAdUnitRewardManager.defaultAdUnit!!)
            }
        }
    }

    override fun onAdClicked(maxAd: MaxAd) {
        SdkAndroidLog.i("MaxxSdk", "Configured ad unit clicked: ${unit.config.adUnitId}")

        val reportTrace = SdkConfig.networkAdToggle("reward_click") == 1
        AdUtils.logAdEvent(
            unit.createAdEventContext(
                action = "click",
                params = MultiAdUnitRewardManager.rewardAdShowParams.orEmpty(),
                maxAd = maxAd,
                reportTd = reportTrace,
                currentRetry = MultiAdUnitRewardManager.currentRetry,
                latestPcb = MultiAdUnitRewardManager.latestPcb,
                currentPcb = MultiAdUnitRewardManager.currentPcb
            )
        )

        // 回调广告点击
        DefaultSdkListener.onRewardedAdClick()
    }

    /**
     * This callback only sets the flag; the app-facing reward callback is deferred until
     * onAdHidden.
     */
    override fun onUserRewarded(maxAd: MaxAd, maxReward: MaxReward) {
        SdkAndroidLog.i("MaxxSdk", "Configured ad unit user rewarded: ${unit.config.adUnitId}")
        MultiAdUnitRewardManager.isReward = true
    }

    override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
        Log.e("MaxxSdk", "Configured ad unit display failed: ${unit.config.adUnitId}, error: ${error.message}")
        unit.displayFailed()
        DefaultSdkListener.onRewardedAdShowFailed()
        // Setting both pending revenue differences to null leaves nothing pending for the merge in
        // a later onAdDisplayed.
        MultiAdUnitRewardManager.setPendingRewardRewardRevenueDiffForImpression(null)
        MultiAdUnitRewardManager.setPendingRewardInterRevenueDiffForImpression(null)
        // 显示失败，尝试加载下一个 Unit
        MultiAdUnitRewardManager.tryLoadNextAdUnit()
    }
}
