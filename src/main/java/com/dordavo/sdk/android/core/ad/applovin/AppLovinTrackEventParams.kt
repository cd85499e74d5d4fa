/*
 * Flattens a JSONObject or JSON text into the string map that IAppLovinEventTracker.trackEvent
 * takes.
 */
package com.dordavo.sdk.android.core.ad.applovin

import org.json.JSONObject

internal object AppLovinTrackEventParams {
    @JvmStatic
    fun jsonObjectToStringMap(params: JSONObject?): Map<String, String> {
        if (params == null || params.length() == 0) {
            return emptyMap()
        }
        val out = HashMap<String, String>(params.length())
        for (key in params.keys()) {
            out[key] =
                when (val v = params.opt(key)) {
                    // Null and JSONObject.NULL become ""; nested objects and arrays become their
                    // JSON text, so {"a":[1]} gives a = "[1]".
                    null, JSONObject.NULL -> ""
                    is String -> v
                    is Number -> v.toString()
                    is Boolean -> v.toString()
                    else -> v.toString()
                }
        }
        return out
    }

    @JvmStatic
    fun jsonStringToStringMap(paramsJson: String?): Map<String, String> {
        if (paramsJson.isNullOrBlank()) {
            return emptyMap()
        }
        // Malformed or non-object JSON yields an empty map instead of throwing.
        return try {
            jsonObjectToStringMap(JSONObject(paramsJson))
        } catch (e: Exception) {
            emptyMap()
        }
    }
}
