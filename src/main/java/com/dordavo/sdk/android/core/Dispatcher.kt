/*
 * Acts as a single entry point that takes string and number arguments from a host layer and
 * forwards them to the ad, Google Play billing and analytics subsystems. Ad show calls hop to the
 * main thread through a fresh coroutine scope. Billing calls check the Google Pay toggle in
 * SdkConfig before doing any work, and most then run on GlobalRef.ioScope. Most analytics calls
 * launch on GlobalRef.ioScope and run one at a time under the shared mutex, with exceptions logged
 * rather than rethrown. The TD property setters compare each key against the values TdManager has
 * stored and forward only the changed keys to the analytics SDK.
 */
package com.dordavo.sdk.android.core

import android.util.Log
import cn.thinkingdata.analytics.TDAnalytics
import com.dordavo.sdk.android.config.SdkConfig
import com.dordavo.sdk.android.core.ad.UnifiedAd
import com.dordavo.sdk.android.core.ad.applovin.AppLovinEventTrackerLoader
import com.dordavo.sdk.android.core.ad.applovin.AppLovinTrackEventParams
import com.dordavo.sdk.android.core.gp.BillingUtil
import com.dordavo.sdk.android.core.gp.strategy.GpBillingStrategyManager
import com.dordavo.sdk.android.core.gp.strategy.GpProductDetail
import com.dordavo.sdk.android.core.impl.DefaultSdkListener
import com.dordavo.sdk.android.core.log.SdkAndroidLog
import com.dordavo.sdk.android.core.td.TdManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.apache.commons.lang3.StringUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.TimeUnit

object Dispatcher {


    /**
     * Only records the dev flag in SdkConfig; no ad, billing or analytics subsystem is started
     * here.
     */
    fun init(isDev: Boolean) {
        SdkConfig.isDev = isDev
    }

    /**
     * 手动拉起内置调试工具
     */
    fun showMaxDebuger() {
        // Logging the caller's thread shows in the log whether the switch to the main thread below
        // had to post or ran at once.
        SdkAndroidLog.i("MaxxSdk", "current thread name ${Thread.currentThread().name}")
        // Main.immediate runs the block at once when the caller is already on the main thread and
        // posts it otherwise; the new scope belongs to no lifecycle and is never cancelled.
        CoroutineScope(Dispatchers.Main.immediate).launch {
            UnifiedAd.showDebugger()
        }
    }


    // 是否有激励广告可以展示
    fun hasReward(): Boolean {
        // Answers on the caller's thread with no hop to the main thread.
        return UnifiedAd.hasRewardAd()
    }

    // 展示广告
    fun showReward(params: String) {
        CoroutineScope(Dispatchers.Main.immediate).launch {
            UnifiedAd.showRewardAd(params)
        }
    }

    fun hasInter(): Boolean {
        // While the ANR check is true, this reports no interstitial even if one is loaded;
        // showInter does not repeat the check, so only callers that ask hasInter first are held
        // back.
        if (Utils.shouldCloseInterByAnr()) {
            SdkAndroidLog.i("MaxxSdk", "hasInter blocked: ANR count exceeds threshold")
            return false
        }
        return UnifiedAd.hasInterstitialAd()
    }

    fun showInter(params: String) {
        CoroutineScope(Dispatchers.Main.immediate).launch {
            UnifiedAd.showInterstitialAd(params)
        }
    }

    /**
     * Unlike the reward and interstitial show calls, this runs on the caller's thread rather than
     * hopping to the main thread.
     */
    fun showBanner(params: String) {
        // ANR check for banner ad
        if (Utils.shouldCloseBannerByAnr()) {
            SdkAndroidLog.i("MaxxSdk", "showBanner blocked: ANR count exceeds threshold")
            return
        }
        UnifiedAd.showBannerAd(params)
    }

    fun hideBanner() {
        UnifiedAd.hideBannerAd()
    }


    // 内购
    fun googleBillingIsReady(): Boolean {
        return GpBillingStrategyManager.billingClientIsReady()
    }

    fun retryBillingServiceConnection() {
        GpBillingStrategyManager.retryBillingServiceConnection()
    }

    fun queryProductDetails(productIDs: String, productType: Int) {
        // With the toggle off, the method returns without calling the product detail listener, so
        // callers get no result at all.
        if (!SdkConfig.googlePayToggle()) {
            SdkAndroidLog.i("MaxxSdk", "queryProductDetails: Google Pay is disabled by config")
            return
        }
        // The IDs arrive as one comma-separated string with no trimming, so "gold,silver" gives
        // ["gold","silver"] and "gold, silver" gives "gold" and " silver".
        val productIds = productIDs.split(",").toTypedArray()
        GlobalRef.ioScope.launch {
            val productDetails: List<GpProductDetail>? = GpBillingStrategyManager.queryProductInfo(productIds, productType)
            val productDetailArray = JSONArray()
            // A null or empty result is reported as the string "[]" with the FAILED code.
            if (productDetails.isNullOrEmpty()) {
                DefaultSdkListener.onGoogleBillingProductDetail(productDetailArray.toString(), ErrorCode.FAILED.code)
                return@launch
            }
            // Each product becomes {"itemID","currency","display","price"}, and an entry whose put
            // throws is skipped, so the array can hold fewer items than were returned while still
            // reporting SUCCESS.
            for (info in productDetails) {
                try {
                    val json: JSONObject = JSONObject()
                    json.put("itemID", info.productId)
                    json.put("currency", info.currency)
                    json.put("display", info.formattedPrice)
                    json.put("price", info.price)
                    productDetailArray.put(json)
                } catch (e: JSONException) {
                    // Ignore
                }
            }
            DefaultSdkListener.onGoogleBillingProductDetail(productDetailArray.toString(), ErrorCode.SUCCESS.code)
        }
    }

    fun queryProductDetails(productID: String) {
        // Uses product type 0 for callers that pass only an ID.
        queryProductDetails(productID, 0)
    }

    fun googlePay(productId: String, productType: Int, remark: String, json: String) {
        // With the toggle off, no completion callback is sent, whereas the not-ready branch below
        // reports FAILED through BillingUtil.
        if (!SdkConfig.googlePayToggle()) {
            SdkAndroidLog.i("MaxxSdk", "startGooglePay: Google Pay is disabled by config")
            return
        }
        if (!GpBillingStrategyManager.billingClientIsReady()) {
            SdkAndroidLog.i("MaxxSdk", "startGooglePay: Google Pay not ready,please try later")
            BillingUtil.payCompletionHandler(ErrorCode.FAILED.code, productId, "", remark)
            return
        }
        // The purchase flow runs on the IO scope, so this method returns before any result and the
        // outcome arrives through the billing callbacks.
        GlobalRef.ioScope.launch {
            GpBillingStrategyManager.pay(productId, productType, remark, json)
        }
    }

    fun queryUnshippedOrder() {
        if (!SdkConfig.googlePayToggle()) {
            SdkAndroidLog.i("MaxxSdk", "queryUnshippedOrder: Google Pay is disabled by config")
            return
        }

        // Runs with no readiness check, unlike googlePay and restoreGooglePay.
        GlobalRef.ioScope.launch {
            GpBillingStrategyManager.handleUnshipped()
        }
    }

    fun restoreGooglePay(productId: String, remark: String) {
        if (!SdkConfig.googlePayToggle()) {
            SdkAndroidLog.i("MaxxSdk", "restoreGooglePay: Google Pay is disabled by config")
            return
        }
        if (!GpBillingStrategyManager.billingClientIsReady()) {
            SdkAndroidLog.i("MaxxSdk", "restoreGooglePay: Google Pay not ready,please try later")
            BillingUtil.payCompletionHandler(ErrorCode.FAILED.code, productId, "", remark)
            return
        }
        // Unlike googlePay, the restore runs on the caller's thread rather than being launched on
        // the IO scope.
        GpBillingStrategyManager.restoreGooglePay(productId, remark)
    }


    fun completedShip(orderID: String) {
        // Runs with no Google Pay toggle check, so it is forwarded even when payments are disabled
        // by config.
        GpBillingStrategyManager.completedShip(orderID)
    }

    fun googlePlayAuth() {
        SdkAndroidLog.i("MaxxSdk", "googlePlayAuth: Not implemented yet")
    }

    fun IAP_Subscribe_Query() {}


    fun clientSdkLog(tag: String, msg: String) {
        // A blank tag falls back to "MaxxSdk".
        SdkAndroidLog.i(if (tag.isNotBlank()) tag else "MaxxSdk", msg)
    }

    fun appCrash() {
        SdkAndroidLog.i("MaxxSdk", "current thread name ${Thread.currentThread().name}")
        // With no current activity the block is never posted and only the thread log above is
        // written.
        val activity = GlobalRef.activity
        activity?.runOnUiThread() {
            SdkAndroidLog.i("MaxxSdk", "appCrash run on ui thread")
            // For test users this sleeps 11 seconds on the UI thread, blocking it for that whole
            // time.
            if (Utils.isTestUser()) {
                Thread.sleep(TimeUnit.SECONDS.toMillis(11))
            }
        }
    }

    /**
     * Returns JSON of the form {"version": package version, "uid": SDK uid}; a failing put
     * propagates as JSONException.
     */
    @Throws(JSONException::class)
    fun showVer(): String {
        val verStr = Utils.getPackageVersion()
        val sdkUid = Utils.getSdkUid()
        val json = JSONObject()
        json.put("version", verStr)
        json.put("uid", sdkUid)
        return json.toString()
    }

    /**
     * JvmStatic lets Java callers use Dispatcher.eventLog directly without going through INSTANCE.
     */
    @JvmStatic
    fun eventLog(eventName: String?, eventValue: String?) {
        if (eventName.isNullOrEmpty()) {
            SdkAndroidLog.i("MaxxSdk", "eventLog: eventName is empty!")
            return
        }
        GlobalRef.ioScope.launch {
            mutex.withLock {
                try {
                    var obj = JSONObject()
                    // A null eventValue sends the event with an empty object, and text that is not
                    // JSON is dropped silently with the same result.
                    if (eventValue != null) {
                        try {
                            obj = JSONObject(eventValue)
                        } catch (_: JSONException) {
                        }

                        // A string receipt holding JSON is replaced by the parsed object, so
                        // {"receipt":"{\"a\":1}"} becomes {"receipt":{"a":1}}; if the receipt is
                        // not valid JSON, the outer catch logs it and the whole event is not sent.
                        if (StringUtils.isNotBlank(obj.optString("receipt"))) {
                            obj.put("receipt", JSONObject(obj.optString("receipt")))
                        }
                    }
                    SdkManager.eventLog(eventName, obj)
                } catch (ex: Exception) {
                    Log.e("MaxxSdk", "event log error ${ex.message}")
                }
            }
        }
    }


    fun debugView() {}

    fun closeFire() {}

    /**
     * Reads the ID synchronously on the caller's thread without the mutex.
     */
    fun taDistinctId(): String = TDAnalytics.getDistinctId()

    fun tdUserSet(userAttributes: String?) {
        // StringUtils.isBlank is true for null, so the `!!` below cannot fail.
        if (StringUtils.isBlank(userAttributes)) return

        GlobalRef.ioScope.launch {
            mutex.withLock {
                try {
                    // Malformed JSON throws here, is logged by the outer catch, and sends nothing.
                    val safeJson = JSONObject(userAttributes!!)
                    val changedProps = JSONObject()
                    var hasChanges = false

                    // Process each key-value pair individually
                    for (key in safeJson.keys()) {
                        val value = safeJson.get(key)
                        try {
                            // For example, with stored level=3 and input {"level":3,"vip":true},
                            // only vip is sent; the stored value is updated before
                            // TDAnalytics.userSet runs, so if that call throws, a repeat of the
                            // same input is treated as unchanged.
                            if (TdManager.hasPropertyChanged("td_user_prop", key, value)) {
                                hasChanges = true
                                changedProps.put(key, value)
                                TdManager.setPropertyValue("td_user_prop", key, value)
                            }
                        } catch (ex: Exception) {
                            Log.e("MaxxSdk", "tdUserSet: Error processing key: $key", ex)
                        }
                    }

                    if (hasChanges) {
                        try {
                            // Only the changed keys are passed on, not the full input.
                            TDAnalytics.userSet(changedProps)
                        } catch (ex: Exception) {
                            Log.e("MaxxSdk", "tdUserSet: Error setting user properties", ex)
                        }
                    } else {
                        SdkAndroidLog.i("MaxxSdk", "td user prop unchanged,ignore set")
                    }
                } catch (ex: Exception) {
                    Log.e("MaxxSdk", "tdUserSet: Unexpected error", ex)
                }
            }
        }
    }

    /**
     * Same diff-then-send flow as tdUserSet, but against the "td_user_set_once" store and
     * TDAnalytics.userSetOnce, so its history is kept apart from normal user properties.
     */
    fun tdUserSetOnce(userAttributes: String?) {
        if (StringUtils.isBlank(userAttributes)) return

        GlobalRef.ioScope.launch {
            mutex.withLock {
                try {
                    val safeJson = JSONObject(userAttributes!!)
                    val changedProps = JSONObject()
                    var hasChanges = false

                    // Process each key-value pair individually
                    for (key in safeJson.keys()) {
                        val value = safeJson.get(key)
                        try {
                            if (TdManager.hasPropertyChanged("td_user_set_once", key, value)) {
                                hasChanges = true
                                changedProps.put(key, value)
                                TdManager.setPropertyValue("td_user_set_once", key, value)
                            }
                        } catch (ex: Exception) {
                            Log.e("MaxxSdk", "tdUserSetOnce: Error processing key: $key", ex)
                        }
                    }

                    if (hasChanges) {
                        try {
                            TDAnalytics.userSetOnce(changedProps)
                        } catch (ex: Exception) {
                            Log.e("MaxxSdk", "tdUserSetOnce: Error setting user set once properties", ex)
                        }
                    } else {
                        SdkAndroidLog.i("MaxxSdk", "td prop userSetOnce unchanged,ignore set")
                    }
                } catch (ex: Exception) {
                    Log.e("MaxxSdk", "tdUserSetOnce: Unexpected error", ex)
                }
            }
        }
    }

    /**
     * Same diff-then-send flow as tdUserSet, against the "td_super_prop" store and
     * TDAnalytics.setSuperProperties.
     */
    fun tdSuperProperties(commonAttributes: String?) {
        if (StringUtils.isBlank(commonAttributes)) return

        GlobalRef.ioScope.launch {
            mutex.withLock {
                try {
                    val safeJson = JSONObject(commonAttributes!!)
                    val changedProps = JSONObject()
                    var hasChanges = false

                    // Process each key-value pair individually
                    for (key in safeJson.keys()) {
                        val value = safeJson.get(key)
                        try {
                            if (TdManager.hasPropertyChanged("td_super_prop", key, value)) {
                                hasChanges = true
                                changedProps.put(key, value)
                                TdManager.setPropertyValue("td_super_prop", key, value)
                            }
                        } catch (ex: Exception) {
                            Log.e("MaxxSdk", "setTDSuperProperties: Error processing key: $key", ex)
                        }
                    }

                    if (hasChanges) {
                        try {
                            TDAnalytics.setSuperProperties(changedProps)
                        } catch (ex: Exception) {
                            Log.e("MaxxSdk", "setTDSuperProperties: Error setting super properties", ex)
                        }
                    } else {
                        SdkAndroidLog.i("MaxxSdk", "td prop un changed,ignore set")
                    }
                } catch (ex: Exception) {
                    Log.e("MaxxSdk", "setTDSuperProperties: Unexpected error", ex)
                }
            }
        }
    }


    fun tdDynamicSuperProperties(commonAttributes: String?) {
        if (StringUtils.isBlank(commonAttributes)) return

        GlobalRef.ioScope.launch {
            mutex.withLock {
                try {
                    val safeJson = JSONObject(commonAttributes!!)
                    // No changed-key object is built here because the provider always returns the
                    // full input.
                    var dynamicHasChanges = false

                    // Process each key-value pair individually
                    for (key in safeJson.keys()) {
                        val value = safeJson.get(key)
                        try {
                            // Stored values still move forward per key, so they stay current even
                            // when setting the provider fails.
                            if (TdManager.hasPropertyChanged("td_super_dynamic_prop", key, value)) {
                                dynamicHasChanges = true
                                TdManager.setPropertyValue("td_super_dynamic_prop", key, value)
                            }
                        } catch (ex: Exception) {
                            Log.e("MaxxSdk", "setTDDynamicSuperProperties: Error processing key: $key", ex)
                        }
                    }

                    // The analytics SDK keeps the provider in memory only, so it is set once in
                    // each run even when nothing changed since the last one.
                    if (dynamicHasChanges || !dynamicSuperPropertiesSet) {
                        try {
                            // A new provider replaces the last one, so it returns this call's full
                            // input, not only the changed keys.
                            TDAnalytics.setDynamicSuperProperties {
                                // Supplies the properties as dynamic super properties
                                safeJson
                            }
                            // The flag is set only after the provider call returns without
                            // throwing, so a failed call leaves it false and the next call retries
                            // even without changes.
                            dynamicSuperPropertiesSet = true
                        } catch (ex: Exception) {
                            Log.e("MaxxSdk", "setTDDynamicSuperProperties: Error setting dynamic super properties", ex)
                        }
                    } else {
                        SdkAndroidLog.i("MaxxSdk", "td dynamic prop unchanged,ignore set")
                    }

                } catch (ex: Exception) {
                    Log.e("MaxxSdk", "setTDDynamicSuperProperties: Unexpected error", ex)
                }
            }
        }
    }

    @JvmStatic
    fun applovinEvent(eventName: String?, paramsJson: String?) {
        if (eventName.isNullOrEmpty()) {
            SdkAndroidLog.i("MaxxSdk", "applovinEvent: eventName is empty!")
            return
        }
        // With no tracker loaded, the event is dropped without any log line, unlike the empty-name
        // case above.
        val tracker = AppLovinEventTrackerLoader.tracker ?: return

        // The parameters are converted on the caller's thread before the coroutine starts.
        val map = AppLovinTrackEventParams.jsonStringToStringMap(paramsJson)
        GlobalRef.ioScope.launch {
            mutex.withLock {
                try {
                    tracker.trackEvent(eventName, map)
                } catch (ex: Exception) {
                    Log.e("MaxxSdk", "applovinEvent error ${ex.message}", ex)
                }
            }
        }
    }

    /**
     * No empty-name check is made here, unlike eventLog and adjustLog.
     */
    fun firebaseEvent(eventName: String, eventValue: String) {
        GlobalRef.ioScope.launch {
            mutex.withLock {
                try {
                    SdkManager.firebaseEventLog(eventName, eventValue)
                } catch (ex: Exception) {
                    Log.e("MaxxSdk", "facebook log error ${ex.message}", ex)
                }
            }
        }
    }

    fun facebookLog(eventName: String) {
        GlobalRef.ioScope.launch {
            mutex.withLock {
                try {
                    SdkManager.facebookLog(eventName)
                } catch (ex: Exception) {
                    Log.e("MaxxSdk", "facebook log error ${ex.message}", ex)
                }
            }
        }
    }

    fun appsflyerLog(eventName: String) {
        GlobalRef.ioScope.launch {
            mutex.withLock {
                try {
                    SdkManager.appsflyerLog(eventName)
                } catch (ex: Exception) {
                    Log.e("MaxxSdk", "appsflyer revenue log error ${ex.message}", ex)
                }
            }
        }
    }

    fun appsflyerRevenueLog(eventName: String, revenue: Double, currency: String) {
        GlobalRef.ioScope.launch {
            mutex.withLock {
                try {
                    SdkManager.appsflyerRevenueLog(eventName, revenue, currency)
                } catch (ex: Exception) {
                    Log.e("MaxxSdk", "appsflyer revenue log error ${ex.message}", ex)
                }
            }
        }
    }

    fun appsflyerPurchaseLog(jsonParams: String) {
        GlobalRef.ioScope.launch {
            mutex.withLock {
                try {
                    SdkManager.appsflyerPurchaseLog(jsonParams)
                } catch (ex: Exception) {
                    Log.e("MaxxSdk", "appsflyer purchase log error ${ex.message}", ex)
                }
            }
        }
    }

    /**
     * Sends a plain event through the revenue path with revenue 0.0 and an empty currency.
     */
    fun adjustLog(eventName: String) {
        if (eventName.isEmpty()) {
            SdkAndroidLog.i("MaxxSdk", "adjustLog: eventName is empty!")
            return
        }
        GlobalRef.ioScope.launch {
            mutex.withLock {
                try {
                    SdkManager.adjustLog(eventName, 0.0, "")
                } catch (ex: Exception) {
                    Log.e("MaxxSdk", "adjust log error ${ex.message}", ex)
                }
            }
        }
    }

    /**
     * No empty-name check is made here, unlike adjustLog.
     */
    fun adjustRevenueLog(eventName: String, revenue: Double, currency: String) {
        GlobalRef.ioScope.launch {
            mutex.withLock {
                try {
                    SdkManager.adjustLog(eventName, revenue, currency)
                } catch (ex: Exception) {
                    Log.e("MaxxSdk", "adjust revenue log error ${ex.message}", ex)
                }
            }
        }
    }

    fun setYUID(yuid: String) {
        // A blank or empty yuid is ignored without any log line.
        if (StringUtils.isBlank(yuid)) return
        GlobalRef.ioScope.launch {
            mutex.withLock {
                try {
                    SdkManager.setYUID(yuid)
                } catch (ex: Exception) {
                    Log.e("MaxxSdk", "set yuid error ${ex.message}", ex)
                }
            }
        }
    }

    /**
     * One lock is shared by the event, property and ID calls, so their bodies never overlap on the
     * IO scope; this also keeps TdManager's check-then-store steps and dynamicSuperPropertiesSet
     * from interleaving between calls. Launch order is not guaranteed to be lock order, so calls
     * made in quick succession may run in a different order.
     */
    private val mutex = Mutex()

    /** Whether this run has handed the analytics SDK a dynamic super property provider. */
    private var dynamicSuperPropertiesSet = false
}
