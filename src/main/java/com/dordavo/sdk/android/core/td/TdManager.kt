package com.dordavo.sdk.android.core.td

import android.util.Log

import cn.thinkingdata.analytics.TDAnalytics
import cn.thinkingdata.analytics.TDConfig

import com.dordavo.sdk.android.config.SdkConfig
import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.SdkDbConfig
import com.dordavo.sdk.android.core.Utils
import com.dordavo.sdk.android.core.impl.DefaultSdkListener
import com.dordavo.sdk.android.core.log.SdkAndroidLog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import org.apache.commons.lang3.StringUtils
import org.json.JSONObject

object TdManager {
    // Property type constants
    const val PROP_TYPE_SUPER = "td_super_prop"
    const val PROP_TYPE_SUPER_DYNAMIC = "td_super_dynamic_prop"
    const val PROP_TYPE_USER = "td_user_prop"
    const val PROP_TYPE_USER_SET_ONCE = "td_user_set_once"

    /**
     * Convert any type value to JSON string for comparison
     */
    private fun jsonStringFromValue(value: Any?): String {
        // Null becomes the JSON literal text, so it can be compared with other serialized values.
        if (value == null) return "null"
        return try {
            when (value) {
                is String -> JSONObject.quote(value) // Properly escape strings
                is Number -> value.toString() // Numbers as-is
                is Boolean -> value.toString() // Booleans as-is
                is JSONObject -> value.toString() // JSONObject as-is
                else -> JSONObject.quote(value.toString()) // Fallback: convert to string and escape
            }
        } catch (e: Exception) {
            // Used only if quoting or toString throws. The result is then unquoted text.
            value.toString() // Fallback to simple string conversion
        }
    }

    /**
     * Get the value of a property by propType and key
     * @param propType The property type (PROP_TYPE_SUPER, PROP_TYPE_SUPER_DYNAMIC, PROP_TYPE_USER, PROP_TYPE_USER_SET_ONCE)
     * @param propKey The property key
     * @return The property value as Object, or null if not found
     */
    fun getPropertyValue(propType: String, propKey: String): Any? {
        // Without a DAO this returns null, which callers treat as "no value".
        val dao = SdkDbConfig.tdPropertyDao ?: return null
        // This blocks the calling thread until the IO read finishes.
        return runBlocking {
            withContext(Dispatchers.IO) {
                try {
                    val jsonStr = dao.getPropertyValue(propType, propKey)
                    if (jsonStr.isNullOrBlank()) {
                        return@withContext null
                    }
                    try {
                        val jsonObj = JSONObject(jsonStr)
                        // If it's a simple {"value": xxx} wrapper, return the inner value
                        if (jsonObj.length() == 1 && jsonObj.has("value")) {
                            jsonObj.get("value")
                        } else {
                            jsonObj
                        }
                    } catch (e: Exception) {
                        // If JSON parsing fails, return the string as-is
                        jsonStr
                    }
                } catch (e: Exception) {
                    Log.e("MaxxSdk", "Error getting property value: ${e.message}")
                    null
                }
            }
        }
    }

    /**
     * Check if a property value has changed by comparing old and new values
     * @param propType The property type
     * @param propKey The property key
     * @param newValue The new value to compare (Any type)
     * @return true if the value has changed, false if it's the same
     */
    fun hasPropertyChanged(propType: String, propKey: String, newValue: Any): Boolean {
        // A missing, blank or unreadable stored value returns null here, so it always counts as
        // changed.
        val oldValue = getPropertyValue(propType, propKey) ?: return true // No old value means changed

        // Use unified JSON serialization for accurate comparison
        val oldJsonStr = jsonStringFromValue(oldValue)
        // Values are compared as serialized text, so types matter. The String "true" gives
        // "\"true\"", while Boolean true gives "true", so they count as different.
        val newJsonStr = jsonStringFromValue(newValue)

        val isOld = oldJsonStr == newJsonStr
        if(isOld) {
            // This logs only when the value is unchanged.
            SdkAndroidLog.i("MaxxSdk","key $propKey old propVal $oldJsonStr new propVal $newJsonStr")
        }
        return !isOld
    }


    fun init() {
        val config = SdkConfig
        // If either setting is blank, the analytics SDK is never initialised and the init callback
        // is never sent.
        if (StringUtils.isBlank(config.tdAppID())
            || StringUtils.isBlank(config.tdServerUrl())
        ) {
            SdkAndroidLog.i("MaxxSdk","td config is empty")
            return
        }
        val tdConfig = TDConfig.getInstance(GlobalRef.context, config.tdAppID(), config.tdServerUrl())
        val isTest = Utils.isTestUser()
        if (isTest) {
            TDAnalytics.enableLog(true)
        }
        TDAnalytics.init(tdConfig)
        // This runs after init, so the device id is used as the distinct id for later events.
        TDAnalytics.setDistinctId(TDAnalytics.getDeviceId())

        if (config.adjustToggle()) {
            // enable third-party sharing for tracker
            TDAnalytics.enableThirdPartySharing(4)
        }

        if (config.appsflyerToggle()) {
            TDAnalytics.enableThirdPartySharing(1, Utils.getAdditionalData())
        }

        // Enable autotracking for the selected event types
        TDAnalytics.enableAutoTrack(51)
        var eventProps = JSONObject()
        try {
            val anrScore = Utils.anrScore
            eventProps.put("distinctId", TDAnalytics.getDistinctId())
            eventProps.put("idfv", TDAnalytics.getDeviceId())
            eventProps.put("sdk_anr_score", anrScore)
            // This is true when the score is at or above the threshold.
            eventProps.put("sdk_anr_suggest", anrScore >= Utils.anrScoreThreshold)
            DefaultSdkListener.onSdkInit(eventProps.toString())
        } catch (ignored: Exception) {
            Log.e("MaxxSdk","send ta distinctId error")
        }
    }

    /**
     * Set a property value by propType and key
     * @param propType The property type (PROP_TYPE_SUPER, PROP_TYPE_SUPER_DYNAMIC, PROP_TYPE_USER, PROP_TYPE_USER_SET_ONCE)
     * @param propKey The property key
     * @param value The property value (can be any type, will be converted to JSON string)
     */
    fun setPropertyValue(propType: String, propKey: String, value: Any) {
        val dao = SdkDbConfig.tdPropertyDao ?: return
        runBlocking {
            withContext(Dispatchers.IO) {
                try {
                    // Convert value to JSON string
                    val jsonStr = try {
                        // Every value except a JSONObject is wrapped as {"value": x}, so
                        // getPropertyValue can unwrap it. For example, 3 becomes {"value":3}.
                        when (value) {
                            is JSONObject -> value.toString()
                            is String -> JSONObject().put("value", value).toString()
                            is Number -> JSONObject().put("value", value).toString()
                            is Boolean -> JSONObject().put("value", value).toString()
                            else -> JSONObject().put("value", value.toString()).toString()
                        }
                    } catch (e: Exception) {
                        // If wrapping throws, the value is stored as its toString text inside the
                        // same wrapper.
                        JSONObject().put("value", value.toString()).toString()
                    }

                    val currentTime = System.currentTimeMillis()
                    // Try to update first
                    val updatedRows = dao.updateProperty(propType, propKey, jsonStr, currentTime)
                    // A row is inserted only when the update matched no row for this type and key.
                    if (updatedRows == 0) {
                        // If no rows updated, insert new record
                        dao.insertOrUpdateProperty(
                            TdPropertyEntity(
                                prop_type = propType,
                                prop_key = propKey,
                                prop_value = jsonStr,
                                updated_at = currentTime
                            )
                        )
                    }
                } catch (e: Exception) {
                    // Failures are logged and swallowed, and the caller is not told.
                    Log.e("MaxxSdk", "Error setting property value: ${e.message}")
                }
            }
        }
    }

}
