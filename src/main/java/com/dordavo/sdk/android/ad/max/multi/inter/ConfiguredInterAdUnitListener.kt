/*
 * Listens to one configured interstitial unit and keeps that unit's state, the shared
 * MultiAdUnitInterManager and external SDK callbacks in step. Each callback updates the unit, logs
 * an event whose params, retry count and pcb values are read from the manager, and then notifies
 * DefaultSdkListener. The manager's useRewardCallbacks flag picks whether rewarded or interstitial
 * callbacks fire. Load and display failures hand control back to the manager's tryLoadNextAdUnit,
 * and a close resets every configured unit and starts a new load.
 */
package com.dordavo.sdk.android.ad.max.multi.inter

import android.util.Log

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.dordavo.sdk.android.ad.max.AdUtils
import com.dordavo.sdk.android.ad.max.InterReplaceRewardReport
import com.dordavo.sdk.android.ad.max.multi.MultiAdUnitInterManager
import com.dordavo.sdk.android.ad.max.multi.createAdEventContext
import com.dordavo.sdk.android.config.SdkConfig
import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.impl.DefaultSdkListener
import com.dordavo.sdk.android.core.log.SdkAndroidLog

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * 配置广告单元监听器
 */
class ConfiguredInterAdUnitListener(
    private val configuredUnit: MultiInterAdUnitInstance
) : MaxRewardedAdListener {

    /**
     * The revenue reported by MAX is stored on the unit as its loaded eCPM.
     */
    override fun onAdLoaded(maxAd: MaxAd) {
        SdkAndroidLog.i("MaxxSdk", "Configured ad unit loaded: ${configuredUnit.config.adUnitId}, ECPM: ${maxAd.revenue}")

        configuredUnit.loaded(maxAd.revenue)

        // Only a toggle value of exactly 1 turns on reportTd for this event; every other value,
        // including absent config, leaves it off.
        val toggle = SdkConfig.networkAdToggle("inter_loaded") == 1
        AdUtils.logAdEvent(configuredUnit.createAdEventContext(
            "loaded",
            MultiAdUnitInterManager.interdShowParams ?: "",
            maxAd,
            toggle,
            MultiAdUnitInterManager.currentRetry,
            MultiAdUnitInterManager.latestPcb,
            MultiAdUnitInterManager.currentPcb
        ))

        // 触发ECPM回调
        try {
            // Any exception while building or sending the eCPM payload is caught and ignored, so
            // the loaded handling above is never undone by it.
            val callbackData = JSONObject().apply {
                put("adType", "interstitial")
                put("ecpm", maxAd.revenue)
                put("adUnitId", configuredUnit.config.adUnitId)
            }
            DefaultSdkListener.onEcpmCallback(callbackData.toString())
        } catch (e: Exception) {
        }
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        Log.e("MaxxSdk", "Configured ad unit load failed: $adUnitId, error: ${error.message}")
        // There is no MaxAd on a load failure, so the event is logged with null. The unit is
        // marked failed before the manager is asked to try the next unit.
        val networkAdToggle = SdkConfig.networkAdToggle("inter_request_failed")
        AdUtils.logAdEvent(
            configuredUnit.createAdEventContext(
                "request_failed",
                MultiAdUnitInterManager.interdShowParams ?: "",
                null,
                networkAdToggle == 1,
                MultiAdUnitInterManager.currentRetry,
                MultiAdUnitInterManager.latestPcb,
                MultiAdUnitInterManager.currentPcb
            )
        )

        configuredUnit.loadFailed()

        // 尝试加载下一个
        MultiAdUnitInterManager.tryLoadNextAdUnit()
    }

    override fun onAdDisplayed(maxAd: MaxAd) {
        SdkAndroidLog.i("MaxxSdk", "Configured ad unit displayed: ${configuredUnit.config.adUnitId}")

        // The start time is read back in onAdHidden to compute how long the ad was on screen.
        MultiAdUnitInterManager.adShowTimeStart = System.currentTimeMillis()
        MultiAdUnitInterManager.adShowTime = 0

        configuredUnit.displayed()

        val networkAdToggle = SdkConfig.networkAdToggle("inter_impression")
        // The pending replace report and revenue diff are merged into the impression params. The
        // diff is taken from the manager, and the report is cleared right after, so each one is
        // reported on a single impression only.
        val impressionParams = InterReplaceRewardReport.mergeIntoImpressionParams(
            MultiAdUnitInterManager.interdShowParams,
            MultiAdUnitInterManager.pendingInterReplaceReport,
            MultiAdUnitInterManager.takePendingInterInterRevenueDiffForImpression(),
            null,
            null
        )
        MultiAdUnitInterManager.pendingInterReplaceReport = null
        AdUtils.logAdEvent(
            configuredUnit.createAdEventContext(
                "impression",
                impressionParams,
                maxAd,
                networkAdToggle == 1,
                MultiAdUnitInterManager.currentRetry,
                MultiAdUnitInterManager.latestPcb,
                MultiAdUnitInterManager.currentPcb
            )
        )

        // 通知外部（根据是否为激励场景）
        if (MultiAdUnitInterManager.useRewardCallbacks) {
            DefaultSdkListener.onRewardedAdShow()
        } else {
            DefaultSdkListener.onInterstitialAdShow()
        }
    }

    override fun onAdHidden(maxAd: MaxAd) {
        SdkAndroidLog.i("MaxxSdk", "Configured ad unit hidden: ${configuredUnit.config.adUnitId}")

        // The duration is whole seconds by integer division, for example a start of 10000 ms and a
        // hide at 13750 ms gives 3. It is written to extraParams as adtime only when extraParams
        // exists.
        MultiAdUnitInterManager.adShowTime = ((System.currentTimeMillis() - MultiAdUnitInterManager.adShowTimeStart) / 1000).toInt()
        MultiAdUnitInterManager.extraParams?.put("adtime", MultiAdUnitInterManager.adShowTime)
        val networkAdToggle = SdkConfig.networkAdToggle("inter_close")
        AdUtils.logAdEvent(
            configuredUnit.createAdEventContext(
                "close",
                if (MultiAdUnitInterManager.extraParams != null) {
                    // The close params are extraParams serialized as JSON. If that fails, or if
                    // extraParams is null, interdShowParams is used instead, or an empty string
                    // when it is also null.
                    try {
                        val json = JSONObject()
                        MultiAdUnitInterManager.extraParams?.forEach { (key, value) ->
                            json.put(key, value)
                        }
                        json.toString()
                    } catch (e: Exception) {
                        MultiAdUnitInterManager.interdShowParams ?: ""
                    }
                } else {
                    MultiAdUnitInterManager.interdShowParams ?: ""
                },
                maxAd,
                networkAdToggle == 1,
                MultiAdUnitInterManager.currentRetry,
                MultiAdUnitInterManager.latestPcb,
                MultiAdUnitInterManager.currentPcb
            )
        )

        configuredUnit.hidden()

        // 通知外部（根据是否为激励场景）
        if (MultiAdUnitInterManager.useRewardCallbacks) {
            // 先回调 onRewarded，再回调 close，确保顺序正确
            MultiAdUnitInterManager.useRewardCallbacks = false
            // 触发奖励回调
            DefaultSdkListener.onRewardedAdReward()
            // 触发关闭回调
            DefaultSdkListener.onRewardedAdClose()
        } else {
            // The rewarded branch above clears useRewardCallbacks before firing, so the next show
            // starts in interstitial mode unless it is set again.
            DefaultSdkListener.onInterstitialAdClose()
        }

        // The reset and reload run on the IO scope after a 300 ms delay, outside the close
        // callback. The fallback branch requires defaultAdUnit to be non-null, because !! throws
        // otherwise.
        GlobalRef.ioScope.launch {
            delay(300)

            // 关闭后重置所有配置广告单元，准备重新加载
            MultiAdUnitInterManager.configuredAdUnits.forEach { unit ->
                unit.reset()
            }

            // 重新加载：当前pcb档 > 0 时按pcb档加载，否则加载兜底单元
            if (MultiAdUnitInterManager.currentPcb > 0.0) {
                MultiAdUnitInterManager.loadAdUnitByEcpm(MultiAdUnitInterManager.currentPcb)
            } else {
                val defaultUnit = MultiAdUnitInterManager.defaultAdUnit
                MultiAdUnitInterManager.loadAdUnit(defaultUnit!!)
            }
        }
    }

    override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
        Log.e("MaxxSdk", "Configured ad unit display failed: ${configuredUnit.config.adUnitId}, error: ${error.message}")

        configuredUnit.displayFailed()

        // No impression will follow in reward mode, so the pending replace report and the reward
        // flag are dropped here.
        if (MultiAdUnitInterManager.useRewardCallbacks) {
            MultiAdUnitInterManager.pendingInterReplaceReport = null
            MultiAdUnitInterManager.useRewardCallbacks = false
            DefaultSdkListener.onRewardedAdShowFailed()
        } else {
            DefaultSdkListener.onInterstitialAdShowFailed()
        }
        // The pending revenue diff is cleared in both modes so that it cannot attach to a later
        // impression.
        MultiAdUnitInterManager.setPendingInterInterRevenueDiffForImpression(null)

        // 尝试下一个
        MultiAdUnitInterManager.tryLoadNextAdUnit()
    }

    override fun onAdClicked(maxAd: MaxAd) {
        SdkAndroidLog.i("MaxxSdk", "Configured ad unit clicked: ${configuredUnit.config.adUnitId}")

        // Clicks only log an event and forward the click; the unit's own state is not changed.
        val toggle = SdkConfig.networkAdToggle("inter_click") == 1
        AdUtils.logAdEvent(configuredUnit.createAdEventContext(
            "click",
            MultiAdUnitInterManager.interdShowParams ?: "",
            maxAd,
            toggle,
            MultiAdUnitInterManager.currentRetry,
            MultiAdUnitInterManager.latestPcb,
            MultiAdUnitInterManager.currentPcb
        ))

        // 通知外部（根据是否为激励场景）
        if (MultiAdUnitInterManager.useRewardCallbacks) {
            DefaultSdkListener.onRewardedAdClick()
        } else {
            DefaultSdkListener.onInterstitialAdClick()
        }
    }

    /**
     * This only logs a rewarded event. The external reward callback is fired from onAdHidden, and
     * only in reward mode.
     */
    override fun onUserRewarded(maxAd: MaxAd, maxReward: MaxReward) {
        SdkAndroidLog.i("MaxxSdk", "Configured ad unit user rewarded: ${configuredUnit.config.adUnitId}")

        val toggle = SdkConfig.networkAdToggle("inter_rewarded") == 1
        AdUtils.logAdEvent(configuredUnit.createAdEventContext(
            "rewarded",
            MultiAdUnitInterManager.interdShowParams ?: "",
            maxAd,
            toggle,
            MultiAdUnitInterManager.currentRetry,
            MultiAdUnitInterManager.latestPcb,
            MultiAdUnitInterManager.currentPcb
        ))
    }
}
