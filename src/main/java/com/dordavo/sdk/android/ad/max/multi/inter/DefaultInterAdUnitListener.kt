/*
 * Handles AppLovin MAX callbacks for the default interstitial ad unit that MultiAdUnitInterManager
 * uses. Each callback logs an event through AdUtils.logAdEvent, updates the unit's own state and
 * passes the outcome on to DefaultSdkListener. State shared with the manager steers this:
 * useRewardCallbacks chooses between rewarded-style and interstitial-style callbacks, the pending
 * replace report and revenue diff feed the impression event, and adShowTimeStart/adShowTime
 * measure how long the ad is on screen. Load and display failures schedule a delayed reload on
 * GlobalRef.ioScope, and a close resets every configured unit before the next round starts.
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
import java.util.concurrent.TimeUnit
import kotlin.math.pow

/**
 * 默认插屏广告单元监听器
 */
class DefaultInterAdUnitListener(
    private val defaultInterUnit: MultiInterAdUnitInstance
) : MaxRewardedAdListener {
    
    override fun onAdClicked(maxAd: MaxAd) {
        SdkAndroidLog.i("MaxxSdk", "Default ad unit clicked: ${defaultInterUnit.config.adUnitId}")
        // reportTd is true only when the toggle for this event key returns exactly 1; any other
        // value passes false. The other events below use the same pattern.
        SdkConfig.networkAdToggle("inter_click").let { enableNetworkCall ->
            AdUtils.logAdEvent(defaultInterUnit.createAdEventContext(
                action = "click",
                params = MultiAdUnitInterManager.interdShowParams ?: "",
                maxAd = maxAd,
                reportTd = enableNetworkCall == 1,
                currentRetry = MultiAdUnitInterManager.currentRetry,
                latestPcb = MultiAdUnitInterManager.latestPcb,
                currentPcb = MultiAdUnitInterManager.currentPcb
            ))
        }
        
        // 根据标志决定触发 Reward 或 Interstitial callback
        if (MultiAdUnitInterManager.useRewardCallbacks) {
            DefaultSdkListener.onRewardedAdClick()
        } else {
            DefaultSdkListener.onInterstitialAdClick()
        }
    }
    
    /**
     * In reward mode this clears the pending replace report and the reward flag before it reports
     * a rewarded show failure. This keeps both from carrying into the next show.
     */
    override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
        Log.e("MaxxSdk", "Default ad unit display failed: ${defaultInterUnit.config.adUnitId}, error: ${error.message}")
        defaultInterUnit.displayFailed()
        
        // 根据标志决定触发 Reward 或 Interstitial callback
        if (MultiAdUnitInterManager.useRewardCallbacks) {
            // This is cleared here because onAdDisplayed, which would otherwise use and clear the
            // report, does not run for this show.
            MultiAdUnitInterManager.pendingInterReplaceReport = null
            MultiAdUnitInterManager.useRewardCallbacks = false
            DefaultSdkListener.onRewardedAdShowFailed()
        } else {
            DefaultSdkListener.onInterstitialAdShowFailed()
        }
        
        // 广告展示失败后重新加载该广告单元
        MultiAdUnitInterManager.setPendingInterInterRevenueDiffForImpression(null)
        // The backoff is 2^min(6, retryAttempt) seconds. Attempt 0 gives 1 s, attempt 3 gives 8 s,
        // and attempt 6 or higher stays at 64 s. retryAttempt is read after displayFailed() has
        // run.
        val retryDelay = TimeUnit.SECONDS.toMillis(
            2.0.pow(minOf(6, defaultInterUnit.retryAttempt).toDouble()).toLong()
        )
        // The reload runs on ioScope after the delay, so the callback itself returns at once.
        GlobalRef.ioScope.launch {
            delay(retryDelay)
            MultiAdUnitInterManager.loadAdUnit(defaultInterUnit)
        }
    }
    
    override fun onAdDisplayed(maxAd: MaxAd) {
        SdkAndroidLog.i("MaxxSdk", "Default ad unit displayed: ${defaultInterUnit.config.adUnitId}")
        // onAdHidden reads this start time to work out the display duration. adShowTime is zeroed
        // so a value from an earlier show is not reused.
        MultiAdUnitInterManager.adShowTimeStart = System.currentTimeMillis()
        MultiAdUnitInterManager.adShowTime = 0
        defaultInterUnit.displayed()
        SdkConfig.networkAdToggle("inter_impression").let { enableNetworkCall ->
            val mergedRawParams = InterReplaceRewardReport.mergeIntoImpressionParams(
                baseParams = MultiAdUnitInterManager.interdShowParams,
                report = MultiAdUnitInterManager.pendingInterReplaceReport,
                interInterRevenueDiff = MultiAdUnitInterManager.takePendingInterInterRevenueDiffForImpression(),
                rewardInterRevenueDiff = null,
                rewardRewardRevenueDiff = null
            )
            // The report is cleared right after it is merged, so it is attached to only one
            // impression event.
            MultiAdUnitInterManager.pendingInterReplaceReport = null
            AdUtils.logAdEvent(defaultInterUnit.createAdEventContext(
                action = "impression",
                params = mergedRawParams,
                maxAd = maxAd,
                reportTd = enableNetworkCall == 1,
                currentRetry = MultiAdUnitInterManager.currentRetry,
                latestPcb = MultiAdUnitInterManager.latestPcb,
                currentPcb = MultiAdUnitInterManager.currentPcb
            ))
        }
        
        // 根据标志决定触发 Reward 或 Interstitial callback
        if (MultiAdUnitInterManager.useRewardCallbacks) {
            DefaultSdkListener.onRewardedAdShow()
        } else {
            DefaultSdkListener.onInterstitialAdShow()
        }
    }
    
    /**
     * adShowTime is whole seconds because of integer division. For example, shown at 10,000 ms and
     * hidden at 13,700 ms gives 3.
     */
    override fun onAdHidden(maxAd: MaxAd) {
        SdkAndroidLog.i("MaxxSdk", "Default ad unit hidden: ${defaultInterUnit.config.adUnitId}")
        MultiAdUnitInterManager.adShowTime = ((System.currentTimeMillis() - MultiAdUnitInterManager.adShowTimeStart) / 1000).toInt()
        // "adtime" is stored only when extraParams exists. Otherwise the duration is computed but
        // not sent with the close event.
        MultiAdUnitInterManager.extraParams?.put("adtime", MultiAdUnitInterManager.adShowTime)
        // 使用 extraParams 作为原始事件参数
        val rawEvent = if (MultiAdUnitInterManager.extraParams != null) {
            // extraParams is copied into a JSON object and used as the close params. If that
            // throws, the code falls back to interdShowParams or "", the same result as when
            // extraParams is null.
            try {
                val json = org.json.JSONObject()
                MultiAdUnitInterManager.extraParams?.forEach { (key, value) ->
                    json.put(key, value)
                }
                json.toString()
            } catch (e: Exception) {
                MultiAdUnitInterManager.interdShowParams ?: ""
            }
        } else {
            MultiAdUnitInterManager.interdShowParams ?: ""
        }
        
        SdkConfig.networkAdToggle("inter_close").let { enableNetworkCall ->
            AdUtils.logAdEvent(defaultInterUnit.createAdEventContext(
                action = "close",
                params = rawEvent,
                maxAd = maxAd,
                reportTd = enableNetworkCall == 1,
                currentRetry = MultiAdUnitInterManager.currentRetry,
                latestPcb = MultiAdUnitInterManager.latestPcb,
                currentPcb = MultiAdUnitInterManager.currentPcb
            ))
        }
        // The unit is marked hidden only after the close event has been logged with the current
        // manager values.
        defaultInterUnit.hidden()
        
        // 根据标志决定触发 Reward 或 Interstitial callback
        if (MultiAdUnitInterManager.useRewardCallbacks) {
            // The flag is cleared before the listener calls so the next show defaults to
            // interstitial callbacks. In reward mode, closing the ad always fires
            // onRewardedAdReward and then onRewardedAdClose, whether or not onUserRewarded was
            // called.
            MultiAdUnitInterManager.useRewardCallbacks = false
            DefaultSdkListener.onRewardedAdReward()
            DefaultSdkListener.onRewardedAdClose()
        } else {
            DefaultSdkListener.onInterstitialAdClose()
        }
        
        // 广告关闭后，延迟 300ms 再重置和加载
        GlobalRef.ioScope.launch {
            // After the 300 ms wait, every configured unit is reset. Then, if currentPcb is above
            // 0, the manager loads by that ECPM; otherwise only the default unit is reloaded.
            delay(300)
            
            // 1. 重置所有广告单元
            MultiAdUnitInterManager.configuredAdUnits.forEach { it.reset() }
            
            // 2. 重新加载下一轮瀑布流
            if (MultiAdUnitInterManager.currentPcb > 0) {
                MultiAdUnitInterManager.loadAdUnitByEcpm(MultiAdUnitInterManager.currentPcb)
            } else {
                MultiAdUnitInterManager.loadAdUnit(defaultInterUnit)
            }
        }
    }
    
    /**
     * On a load failure the event is logged without a MaxAd, because no ad exists. The unit is
     * marked failed, and a reload is scheduled with the same capped exponential backoff as a
     * display failure.
     */
    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        Log.e("MaxxSdk", "Default ad unit load failed: $adUnitId, error: ${error.message}")
        
        // 计算重试延迟
        val retryDelay = TimeUnit.SECONDS.toMillis(
            2.0.pow(minOf(6, defaultInterUnit.retryAttempt).toDouble()).toLong()
        )
        
        // retryDelay was computed before loadFailed() runs below. It therefore uses retryAttempt
        // as it was before this failure was recorded.
        SdkConfig.networkAdToggle("inter_request_failed").let { enableNetworkCall ->
            AdUtils.logAdEvent(defaultInterUnit.createAdEventContext(
                action = "request_failed",
                params = MultiAdUnitInterManager.interdShowParams ?: "",
                reportTd = enableNetworkCall == 1,
                currentRetry = MultiAdUnitInterManager.currentRetry,
                latestPcb = MultiAdUnitInterManager.latestPcb,
                currentPcb = MultiAdUnitInterManager.currentPcb
            ))
        }
        // loadFailed() runs after the event is logged and before the reload is scheduled.
        defaultInterUnit.loadFailed()
        
        // 重新加载
        GlobalRef.ioScope.launch {
            delay(retryDelay)
            MultiAdUnitInterManager.loadAdUnit(defaultInterUnit)
        }
    }
    
    override fun onAdLoaded(maxAd: MaxAd) {
        SdkAndroidLog.i("MaxxSdk", "Default ad unit loaded: ${defaultInterUnit.config.adUnitId}, ECPM: ${maxAd.revenue}")
        
        // The manager is told about the revenue before the unit records it through loaded(). MAX's
        // maxAd.revenue is used as the ECPM value.
        MultiAdUnitInterManager.onDefaultAdUnitFirstLoaded(maxAd.revenue)
        defaultInterUnit.loaded(maxAd.revenue)
        
        // 上报
        SdkConfig.networkAdToggle("inter_loaded").let { enableNetworkCall ->
            AdUtils.logAdEvent(defaultInterUnit.createAdEventContext(
                action = "loaded",
                params = MultiAdUnitInterManager.interdShowParams ?: "",
                maxAd = maxAd,
                reportTd = enableNetworkCall == 1,
                currentRetry = MultiAdUnitInterManager.currentRetry,
                latestPcb = MultiAdUnitInterManager.latestPcb,
                currentPcb = MultiAdUnitInterManager.currentPcb
            ))
        }
        
        // 发送 ECPM 通知
        org.json.JSONObject().apply {
            // The ECPM notification is a JSON string holding the ad type, revenue and unit id. Any
            // exception from building it or from the listener callback is swallowed and has no
            // other effect.
            try {
                put("adType", "interstitial")
                put("ecpm", maxAd.revenue)
                put("adUnitId", defaultInterUnit.config.adUnitId)
                DefaultSdkListener.onEcpmCallback(this.toString())
            } catch (e: Exception) {}
        }
    }
    
    /**
     * This only logs a "rewarded" event. In reward mode, the SDK listener's reward callback is
     * fired from onAdHidden, not from here.
     */
    override fun onUserRewarded(maxAd: MaxAd, maxReward: MaxReward) {
        SdkAndroidLog.i("MaxxSdk", "Default ad unit user rewarded: ${defaultInterUnit.config.adUnitId}")
        SdkConfig.networkAdToggle("inter_rewarded").let { enableNetworkCall ->
            AdUtils.logAdEvent(defaultInterUnit.createAdEventContext(
                action = "rewarded",
                params = MultiAdUnitInterManager.interdShowParams ?: "",
                maxAd = maxAd,
                reportTd = enableNetworkCall == 1,
                currentRetry = MultiAdUnitInterManager.currentRetry,
                latestPcb = MultiAdUnitInterManager.latestPcb,
                currentPcb = MultiAdUnitInterManager.currentPcb
            ))
        }
    }
}
