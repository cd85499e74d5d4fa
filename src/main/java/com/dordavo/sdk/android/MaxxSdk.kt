/*
 * Turns one JSON call string from the native side into one JSON response string. nativeCall reads
 * the call envelope and rejects calls that have no method name or that fail the SignatureUtil
 * check. It then passes the inner params text to dispatchMethod, which maps each method name onto
 * a single Dispatcher call. Any value that Dispatcher returns is wrapped by createSuccessResponse.
 * Any exception along the way, including an unknown method name, becomes a createErrorResponse
 * result, so callers can branch on code 0 or -1.
 */
package com.dordavo.sdk.android

import android.util.Log

import com.dordavo.sdk.android.core.Dispatcher
import com.dordavo.sdk.android.core.SignatureUtil
import com.dordavo.sdk.android.core.log.SdkAndroidLog

import org.json.JSONObject

object MaxxSdk {


    /**
     * Builds the failure response: success false, code -1 and the message, or a fixed text when
     * the exception carried no message.
     */
    private fun createErrorResponse(message: String?): String {
        return JSONObject().apply {
            put("success", false)
            put("code", -1)
            put("error", message ?: "Unknown error")
        }.toString()
    }

    /**
     * Builds the success response with code 0, storing the payload under a key named after its
     * runtime type; returning true yields success true, code 0 and boolValue true.
     */
    private fun createSuccessResponse(data: Any?): String {
        return JSONObject().apply {
            put("success", true)
            put("code", 0)
            // Types not listed here, such as Short or a collection, fall to the else branch and
            // are sent as their toString text under stringValue.
            when (data) {
                // A null result adds no value key, which is how every branch that returns null
                // answers.
                null -> {}
                is String -> put("stringValue", data)
                is Boolean -> put("boolValue", data)
                is Int -> put("intValue", data)
                is Long -> put("longValue", data)
                is Float -> put("floatValue", data)
                is Double -> put("doubleValue", data)
                else -> put("stringValue", data.toString())
            }
        }.toString()
    }


    /**
     * Maps a method name to one Dispatcher call and reads its arguments with opt getters, so
     * absent keys take defaults instead of throwing; query methods return Dispatcher's value and
     * the rest return null.
     */
    private fun dispatchMethod(method: String, json: String): Any? {
        Log.d("MaxxSdk", "dispatchMethod: method=$method, json=$json")
        // Throws JSONException when params is not a JSON object; nativeCall catches it and answers
        // with an error response.
        val jsonObject = JSONObject(json)
        when (method) {
            "init" -> {
                // A missing isDev key defaults to false.
                val isDev = jsonObject.optBoolean("isDev", false)
                Dispatcher.init(isDev)
                return null
            }
            "clientSdkLog" -> {
                // Missing tag or msg become empty strings, and the call still reaches Dispatcher.
                val tag = jsonObject.optString("tag", "")
                val msg = jsonObject.optString("msg", "")
                Dispatcher.clientSdkLog(tag, msg)
                return null
            }
            "appCrash" -> {
                Dispatcher.appCrash()
                return null
            }
            "bizUid" -> {
                val bizUid = jsonObject.optString("bizUid", "")
                // The bizUid key feeds Dispatcher.setYUID; an absent key passes an empty string
                // rather than skipping the call.
                Dispatcher.setYUID(bizUid)
                return null
            }
            "setTDDynamicSuperProperties" -> {
                // If commonAttributes arrives as a nested object, optString returns its serialized
                // text, so Dispatcher always receives a string.
                val commonAttributes = jsonObject.optString("commonAttributes", "")
                Dispatcher.tdDynamicSuperProperties(commonAttributes)
                return null
            }
            "setTDSuperProperties" -> {
                val commonAttributes = jsonObject.optString("commonAttributes", "")
                Dispatcher.tdSuperProperties(commonAttributes)
                return null
            }
            "tdUserSet" -> {
                val userAttributes = jsonObject.optString("userAttributes", "")
                Dispatcher.tdUserSet(userAttributes)
                return null
            }
            "tdUserSetOnce" -> {
                val userAttributes = jsonObject.optString("userAttributes", "")
                Dispatcher.tdUserSetOnce(userAttributes)
                return null
            }
            "taDistinctId" -> {
                // Returns Dispatcher's value, which nativeCall wraps under the key that matches
                // its runtime type.
                return Dispatcher.taDistinctId()
            }
            "adjustEvent" -> {
                val eventName = jsonObject.optString("eventName", "")
                Dispatcher.adjustLog(eventName)
                return null
            }
            "adjustRevenueEvent" -> {
                val eventName = jsonObject.optString("eventName", "")
                // A missing or non-numeric revenue becomes 0.0 and a missing currency becomes USD,
                // so a bare eventName still logs a zero-value revenue event.
                val revenue = jsonObject.optDouble("revenue", 0.0)
                val currency = jsonObject.optString("currency", "USD")
                Dispatcher.adjustRevenueLog(eventName, revenue, currency)
                return null
            }
            "firebaseEvent" -> {
                val eventName = jsonObject.optString("eventName", "")
                val eventValue = jsonObject.optString("eventValue", "")
                Dispatcher.firebaseEvent(eventName, eventValue)
                return null
            }
            "event" -> {
                val eventName = jsonObject.optString("eventName", "")
                val eventValue = jsonObject.optString("eventValue", "")
                Dispatcher.eventLog(eventName, eventValue)
                return null
            }
            "facebookEvent" -> {
                val eventName = jsonObject.optString("eventName", "")
                Dispatcher.facebookLog(eventName)
                return null
            }
            "appsflyerLog" -> {
                val eventName = jsonObject.optString("eventName", "")
                Dispatcher.appsflyerLog(eventName)
                return null
            }
            "appsflyerRevenueLog" -> {
                val eventName = jsonObject.optString("eventName", "")
                // Uses the same defaults as adjustRevenueEvent: revenue 0.0 and currency USD.
                val revenue = jsonObject.optDouble("revenue", 0.0)
                val currency = jsonObject.optString("currency", "USD")
                Dispatcher.appsflyerRevenueLog(eventName, revenue, currency)
                return null
            }
            "applovinEvent" -> {
                val eventName = jsonObject.optString("eventName", "")
                val eventParams = jsonObject.optString("eventParams", "")
                Dispatcher.applovinEvent(eventName, eventParams)
                return null
            }
            "appsflyerPurchaseLog" -> {
                val jsonParams = jsonObject.optString("jsonParams", "")
                Dispatcher.appsflyerPurchaseLog(jsonParams)
                return null
            }
            "googlePlayAuth" -> {
                Dispatcher.googlePlayAuth()
                return null
            }
            "queryProductDetails" -> {
                val productID = jsonObject.optString("productID", "")
                // productType defaults to 0 when absent; this code does not interpret the number
                // and passes it to Dispatcher unchanged.
                val productType = jsonObject.optInt("productType", 0)
                Dispatcher.queryProductDetails(productID, productType)
                return null
            }
            "startGooglePay" -> {
                val productId = jsonObject.optString("productId", "")
                val productType = jsonObject.optInt("productType", 0)
                val remark = jsonObject.optString("remark", "")
                // This local json shadows the method parameter of the same name; it holds the
                // nested json field, defaulting to the text {}, and it is what googlePay receives.
                val json = jsonObject.optString("json", "{}")
                Dispatcher.googlePay(productId, productType, remark, json)
                return null
            }
            "googleBillingIsReady" -> {
                // Readiness comes back as the success payload of this same response.
                return Dispatcher.googleBillingIsReady()
            }
            "retryBillingServiceConnection" -> {
                Dispatcher.retryBillingServiceConnection()
                return null
            }
            "hasReward" -> {
                return Dispatcher.hasReward()
            }
            "hasInter" -> {
                return Dispatcher.hasInter()
            }
            "showReward" -> {
                val showParams = jsonObject.optString("showParams", "")
                Dispatcher.showReward(showParams)
                return null
            }
            "showInter" -> {
                val showParams = jsonObject.optString("showParams", "")
                Dispatcher.showInter(showParams)
                return null
            }
            "showBanner" -> {
                val showParams = jsonObject.optString("showParams", "")
                Dispatcher.showBanner(showParams)
                return null
            }
            "hideBanner" -> {
                Dispatcher.hideBanner()
                return null
            }
            "showMaxDebuger" -> {
                Dispatcher.showMaxDebuger()
                return null
            }
            "completedShip" -> {
                val orderID = jsonObject.optString("orderID", "")
                Dispatcher.completedShip(orderID)
                return null
            }
            "restoreGooglePay" -> {
                val productId = jsonObject.optString("productId", "")
                val remark = jsonObject.optString("remark", "")
                Dispatcher.restoreGooglePay(productId, remark)
                return null
            }
            "queryUnshippedOrder" -> {
                Dispatcher.queryUnshippedOrder()
                return null
            }
            "closeFire" -> {
                Dispatcher.closeFire()
                return null
            }
            "IAP_Subscribe_Query" -> {
                Dispatcher.IAP_Subscribe_Query()
                return null
            }
            "debugView" -> {
                Dispatcher.debugView()
                return null
            }
            "showVer" -> {
                return Dispatcher.showVer()
            }
            else -> {
                // An unknown name is logged and then thrown, so nativeCall reports it as an error
                // with code -1 instead of a silent success.
                Log.w("MaxxSdk", "nativeCall: Unknown method: $method")
                throw IllegalArgumentException("Unknown method: $method")
            }
        }

    }

    /**
     * Entry point for signed JSON calls from the native side; always answers with a JSON response.
     */
    @JvmStatic
    fun nativeCall(callJson: String): String {
        // The catch covers parsing, the signature check and dispatch, so malformed callJson, bad
        // params and any exception thrown inside a Dispatcher call all become error responses.
        try {
            val jsonObject = JSONObject(callJson)
            val method = jsonObject.optString("method", "")
            // Missing timestamp, nonce or signature default to 0 or empty strings and still reach
            // verifySignature; only the method name is checked for presence here.
            val timestamp = jsonObject.optLong("timestamp", 0)
            val nonce = jsonObject.optString("nonce", "")
            val signature = jsonObject.optString("signature", "")
            // An absent or empty params field becomes {}, and the signature is checked over that
            // substituted text; if params is a nested object, its re-serialized text is what gets
            // verified and dispatched.
            val params = jsonObject.optString("params").ifEmpty { "{}" }

            if (method.isEmpty()) {
                return createErrorResponse("Method name is required")
            }

            // The check runs before params is logged or dispatched, so a rejected call never
            // reaches Dispatcher.
            if (!SignatureUtil.verifySignature(method, params, timestamp, nonce, signature)) {
                Log.e("MaxxSdk", "nativeCall: Signature verification failed for method: $method")
                return createErrorResponse("Signature verification failed")
            }

            SdkAndroidLog.i("MaxxSdk", "nativeCall: method=$method, params=$params")
            val result = dispatchMethod(method, params)
            // A null result from dispatchMethod still yields success with code 0.
            return createSuccessResponse(result)
        } catch (e: Exception) {
            // The stack trace goes to the log, but only e.message goes back to the caller.
            Log.e("MaxxSdk", "nativeCall error: ${e.message}", e)
            return createErrorResponse(e.message)
        }
    }
}
