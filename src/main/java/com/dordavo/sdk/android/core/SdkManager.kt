/*
 * Fans analytics events out to ThinkingData, an internal BI log, Firebase, Facebook, AppsFlyer and
 * Adjust, with most channels gated by SdkConfig toggles, and drives server login. init schedules a
 * forced login on GlobalRef.ioScope, while setYUID stores a user id, pushes it to ThinkingData as
 * a user property and retries a non-forced login. A successful login records the
 * local-versus-server clock offset in Utils.timeSep and reports to DefaultSdkListener only on the
 * first success in the process. Every failed login is reported.
 */
package com.dordavo.sdk.android.core

import android.os.Bundle
import android.util.Log
import cn.thinkingdata.analytics.TDAnalytics
import com.facebook.appevents.AppEventsLogger
import com.dordavo.sdk.android.config.SdkConfig
import com.dordavo.sdk.android.core.attribution.AttributionLoader
import com.dordavo.sdk.android.core.impl.DefaultSdkListener
import com.dordavo.sdk.android.core.init.impl.FirebaseSdk
import com.dordavo.sdk.android.core.log.SdkAndroidLog
import com.dordavo.sdk.android.core.log.SdkLog
import com.dordavo.sdk.android.core.net.NetManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject

object SdkManager {

    /**
     * Empty ids are ignored. The id goes both to ThinkingData user properties through Dispatcher
     * and to Utils. If building the JSON throws, only a stack trace is printed and Utils is not
     * updated.
     */
    private fun updateYUID(yuid: String) {
        if (yuid.isNotEmpty()) {
            try {
                val userProperties = JSONObject()
                userProperties.put("yuid", yuid)
                Dispatcher.tdUserSet(userProperties.toString())
                Utils.setYUID(yuid)
            }catch (e: JSONException){
                e.printStackTrace()
            }
        }
    }

    fun init() {
        SdkAndroidLog.i("MaxxSdk","SDK init, sdk_dep_ver=2026-04-15_141200962")

        // The first login waits 8 seconds and is forced, so it runs even if the advertising ids
        // are still blank.
        GlobalRef.ioScope.launch {
            delay(8000)
            tryToLogin(true)
        }

    }

    fun eventLog(eventName: String, eventValue: JSONObject) {
        val strValue = eventValue.toString()

        // The BI log is written only when a server config exists and its flag is true;
        // ThinkingData receives every event regardless.
        if (SdkConfig.serverConfig()?.biLogEnable == true) {
            SdkLog.addLog(eventName, strValue)
        }

        tdEventLog(eventName, strValue)
    }

    fun biEventLog(eventName: String, eventValue: JSONObject){
        // Unlike eventLog, this path skips the biLogEnable check and does not reach ThinkingData.
        SdkLog.addLog(eventName, eventValue.toString())
    }

    /**
     * Cleared on the first successful login, so later successes do not call onLogin again, while
     * failures report every time.
     */
    private var bFirstInit = true
    fun tryToLogin(bForce: Boolean) {
        val adjustToggleEnabled = SdkConfig.adjustToggle()
        val appsFlyerToggleEnabled = SdkConfig.appsflyerToggle()
        var bCanLogin = true
        // With Adjust enabled, login must wait until both the GAID and the Adjust adid are
        // non-blank.
        if (adjustToggleEnabled && (!StringUtils.isNotBlank(Utils.getGaId()) || !StringUtils.isNotBlank(Utils.adjustAdid()))) {
            bCanLogin = false
        }

        // An enabled AppsFlyer toggle overrides the Adjust check. For example, Adjust on with a
        // blank adid and AppsFlyer on still gives bCanLogin true.
        if (appsFlyerToggleEnabled) {
            bCanLogin = true
        }

        // Forced calls, such as the one from init, skip the readiness check entirely.
        if (!bForce && !bCanLogin) {
            return
        }

        NetManager.canLogin = true
        NetManager.login { errorCode: ErrorCode, info: JSONObject ->
            if (errorCode == ErrorCode.SUCCESS) {
                if (info.has("now")) {
                    val severNow = info.optLong("now", 0)
                    // Offset is local minus server. For example, local 1000500 and server 1000000
                    // give 500, meaning the device is 500 ahead.
                    Utils.timeSep = Utils.getCurrentMillionsSeconds() - severNow
                }

                // A missing uid becomes 0 and a missing invite_code becomes an empty string.
                val socialCode = info.optLong("uid", 0)
                val inviteCode = info.optString("invite_code")
                if (bFirstInit) {
                    bFirstInit = false
                    DefaultSdkListener.onLogin(errorCode, inviteCode, socialCode)
                }
            } else {
                DefaultSdkListener.onLogin(errorCode, "", 0)
            }
        }

    }

    fun tdEventLog(eventName: String, eventValue: String) {
        GlobalRef.ioScope.launch {
            try {
                // Parsing and tracking run on the IO scope. A blank value sends an empty property
                // object, and malformed JSON is logged and the event dropped.
                val jsonObject = if (StringUtils.isBlank(eventValue)) JSONObject() else JSONObject(eventValue)
                TDAnalytics.track(eventName,jsonObject)
            }catch (e: Exception) {
                Log.e("MaxxSdk", "td event log error,${e.message}")
            }
        }
    }

    fun firebaseEventLog(eventName: String, eventValue: String) {
        val bundle = Bundle()
        if (StringUtils.isNotBlank(eventValue)) {
            try {
                val jsonObject = JSONObject(eventValue)
                val keys = jsonObject.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val value = jsonObject.get(key)
                    // Typed values use matching Bundle putters, while nested objects, arrays and
                    // anything else are stored as their string form. For example,
                    // {"lvl":3,"tags":[1,2]} gives putInt lvl 3 and putString tags "[1,2]".
                    when (value) {
                        is String -> bundle.putString(key, value)
                        is Int -> bundle.putInt(key, value)
                        is Long -> bundle.putLong(key, value)
                        is Double -> bundle.putDouble(key, value)
                        is Boolean -> bundle.putBoolean(key, value)
                        is JSONObject -> bundle.putString(key, value.toString())
                        is org.json.JSONArray -> bundle.putString(key, value.toString())
                        else -> bundle.putString(key, value.toString())
                    }
                }
            } catch (_: JSONException) {
                // Ignore malformed JSON
            }
        }
        // The event is sent even with an empty bundle or with keys parsed before a JSON error.
        // Nothing is sent when the Firebase instance is null.
        FirebaseSdk.firebaseAnalyticsInst?.logEvent(eventName, bundle)
    }

    fun facebookLog(eventName: String) {
        // Needs the toggle, a non-empty name and an app context, and the event is sent without
        // parameters.
        if (SdkConfig.facebookToggle()) {
            if (eventName.isEmpty()) {
                SdkAndroidLog.i("MaxxSdk","facebookLog: eventName is empty!")
                return
            }
            GlobalRef.appInst?.let { appContext ->
                AppEventsLogger.newLogger(appContext).logEvent(eventName)
            }
        }
    }

    fun appsflyerLog(eventName: String) {
        if (eventName.isEmpty()) {
            SdkAndroidLog.i("MaxxSdk","appsflyerLog: eventName is empty!")
            return
        }
        if (!SdkConfig.appsflyerToggle()) {
            Log.d("MaxxSdk","AppFlyer toggle is disabled, skipping event: $eventName")
            return
        }
        AttributionLoader.appsFlyerLogger?.logEvent(eventName, null)
    }

    fun appsflyerLog(eventName: String, eventValue: Map<String, Any>?) {
        if (eventName.isEmpty()) {
            SdkAndroidLog.i("MaxxSdk","appsflyerLog: eventName is empty!")
            return
        }
        if (!SdkConfig.appsflyerToggle()) {
            Log.d("MaxxSdk","AppFlyer toggle is disabled, skipping event: $eventName")
            return
        }
        AttributionLoader.appsFlyerLogger?.logEvent(eventName, eventValue)
    }

    fun appsflyerPurchaseLog(jsonParams: String) {
        if (!SdkConfig.appsflyerToggle()) {
            Log.d("MaxxSdk", "AppFlyer toggle is disabled, skipping af_purchase")
            return
        }
        if (jsonParams.isBlank()) {
            SdkAndroidLog.i("MaxxSdk", "appsflyerPurchaseLog: empty json")
            return
        }
        try {
            val root = JSONObject(jsonParams)
            val revenue = root.optDouble("revenue", 0.0)
            val currency = root.optString("currency", "")
            // content_id wins, with contentId as the fallback and an empty string otherwise.
            // Revenue defaults to 0.0 and quantity to 1.
            val contentId = root.optString(
                "content_id",
                root.optString("contentId", "")
            )
            val quantity = root.optInt("quantity", 1)
            val map = mapOf(
                "af_revenue" to revenue,
                "af_currency" to currency,
                "af_content_id" to contentId,
                "af_quantity" to quantity
            )
            AttributionLoader.appsFlyerLogger?.logEvent("af_purchase", map)
        } catch (e: Exception) {
            Log.e("MaxxSdk", "appsflyerPurchaseLog: ${e.message}", e)
        }
    }

    fun appsflyerRevenueLog(eventName: String, revenue: Double, currency: String) {
        if (eventName.isEmpty()) {
            SdkAndroidLog.i("MaxxSdk","appsflyerRevenueLog: eventName is empty!")
            return
        }
        if (!SdkConfig.appsflyerToggle()) {
            Log.d("MaxxSdk","AppFlyer toggle is disabled, skipping revenue event: $eventName")
            return
        }
        // eventName only gates the call and is not sent. Revenue is scaled by 100 and truncated,
        // so 2.5 becomes 250 and 0.019 becomes 1.
        AttributionLoader.appsFlyerLogger?.logPurchase(currency, (revenue * 100).toInt(), null)
    }

    fun adjustLog(eventName: String, revenue: Double, currency: String) {
        if (eventName.isEmpty()) {
            SdkAndroidLog.i("MaxxSdk","adjustLog: eventName is empty!")
            return
        }
        if (!SdkConfig.adjustToggle()) {
            SdkAndroidLog.i("MaxxSdk","Adjust toggle is disabled, skipping event: $eventName")
            return
        }
        AttributionLoader.adjustLogger?.log(eventName, revenue, currency)
    }

    fun setYUID(yuid: String?) {
        if (yuid.isNullOrEmpty()) {
            return
        }
        updateYUID(yuid)
        // The id is stored first, then a non-forced login runs only if the Adjust ids are ready or
        // AppsFlyer is enabled.
        tryToLogin(false)
    }
}
