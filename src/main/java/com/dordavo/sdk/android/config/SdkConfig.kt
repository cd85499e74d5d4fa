/*
 * Keeps the SDK's configuration in one process-wide singleton with two sources. The first is a
 * JSON document decoded once, at class initialization, from a Base64 slice of DEFAULT_CONFIG, and
 * the plain key getters read it. The second is the online and ad JSON objects, which callers may
 * assign directly or which are pulled from configLoader on demand. The getEffective methods apply
 * the precedence: an assigned field wins, then the loader, then an empty object, so missing online
 * entries fall back to defaults rather than failing. serverConfig() parses the loader's online
 * config and caches the result.
 */
package com.dordavo.sdk.android.config

import android.util.Base64
import android.util.Log
import com.dordavo.sdk.android.config.util.JsonUtil
import java.nio.charset.StandardCharsets
import org.json.JSONObject

object SdkConfig {
    const val sdk_ver = "1.0.0"
    const val sdk_dep_ver: String = "2026-04-15_141200962"
    const val sdk_edition: String = "cl_ca_200"

    var userLastMsgId = 0L
    /**
     * Assigned only in init; if decoding or parsing fails it stays uninitialized, and any getter
     * that reads it throws UninitializedPropertyAccessException.
     */
    private lateinit var configDic: JSONObject

    var adConfig: JSONObject? = null
    var onlineConfig: JSONObject? = null
    var serverConfig: ServerConfig? = null
    @Volatile
    var remoteConfigVersion: String = ""

    @Volatile
    var configLoader: IConfigLoader? = null

    var isDev = false

    private fun networkAdConfig(): JSONObject? {
        return getEffectiveOnlineConfig().optJSONObject("networkAd")
    }

    /**
     * AdjustCommonEvents
     */
    private fun adjustCommonEvents(): JSONObject? {
        return getEffectiveOnlineConfig().optJSONObject("adjustCommonEvents")
    }

    /**
     * AdjustIncomeEvents
     */
    private fun adjustIncomeEvents(): JSONObject? {
        return getEffectiveOnlineConfig().optJSONObject("adjustIncomeEvents")
    }

    /**
     * Runs on first access to SdkConfig; any failure is logged and swallowed, leaving configDic
     * unset.
     */
    init {
        try {
            val appConfig = handleConfig()
            configDic = JSONObject(appConfig)
        } catch (e: Exception) {
            Log.e("MaxxSdk", "init app config error", e)
        }
    }

    fun getEffectiveAdConfig(): JSONObject {
        // Nothing is cached here: while adConfig is null, each call asks the loader again, and a
        // missing loader or a null result yields a new empty object.
        return adConfig ?: configLoader?.loadAdConfig() ?: JSONObject()
    }

    fun getEffectiveOnlineConfig(): JSONObject {
        return onlineConfig ?: configLoader?.loadOnlineConfig() ?: JSONObject()
    }

    fun tdAppID(): String {
        return configDic.optString("TDAppID")
    }

    fun tdServerUrl(): String {
        return configDic.optString("TDServerUrl")
    }

    fun sdkHost(): String {
        // The dordavo.sdkHost system property, when set, points the SDK at another server.
        return System.getProperty("dordavo.sdkHost") ?: configDic.optString("SDKHost")
    }

    fun secondaryHost(): String {
        val key = "secondaryHost"

        // Uses the same system-property override as sdkHost(), so when the property is set both
        // hosts resolve to one value.
        return System.getProperty("dordavo.sdkHost") ?: configDic.optString(key, "")
    }

    fun termsOfServiceURL(): String {
        return configDic.optString("TermsOfServiceURL")
    }

    fun privacyPolicyURL(): String {
        return configDic.optString("PrivacyPolicyURL")
    }

    fun sdkSignKey(): String {
        return configDic.optString("SDKSignKey")
    }

    fun facebookToggle(): Boolean {
        // Unlike the other toggles, a missing key defaults to "1" and returns true, while
        // adjustToggle, googlePayToggle and appsflyerToggle treat a missing key as false.
        return "1" == configDic.optString("facebookToggle", "1")
    }

    fun adjustToggle(): Boolean {
        return "1" == configDic.optString("adjustToggle")
    }


    /**
     * Reads the online networkAd object and returns 1, matching NETWORK_AD_TOGGLE_OPEN, when the
     * object or the key is absent; getInt throws JSONException if the value cannot be read as an
     * int.
     */
    fun networkAdToggle(key: String): Int {
        val obj = networkAdConfig()
        if (obj != null && obj.has(key)) {
            val entry = obj.getInt(key)
            return entry
        }
        return 1
    }

    fun googlePayToggle(): Boolean {
        return "1" == configDic.optString("googlePayToggle")
    }

    fun getAdjustAppToken(): String {
        return configDic.optString("AdjustAppToken")
    }

    fun getCodeName(): String {
        return configDic.optString("CodeName")
    }

    fun appsflyerToggle(): Boolean {
        return "1" == configDic.optString("appsflyerToggle")
    }

    fun appsflyerKey(): String {
        return configDic.optString("appsflyerKey")
    }

    fun adjustEventByName(event: String): String? {
        val obj = adjustCommonEvents()
        if (obj != null && obj.has(event)) {
            val entry = obj.getString(event)
            return entry
        }
        return null
    }

    fun adjustIncomeEventsByName(event: String): String? {
        val obj = adjustIncomeEvents()
        if (obj != null && obj.has(event)) {
            val entry = obj.getString(event)
            return entry
        }
        return null
    }

    fun getAdmobNetworks(): String {
        val obj = getEffectiveOnlineConfig()
        return obj.optString("admobNetworks", "")
    }

    fun appLovinRewardADUnitID2(): String {
        return configDic.optString("AppLovinRewardADUnitID2","")
    }

    fun appLovinInterADUnitID2(): String {
        return configDic.optString("AppLovinInterADUnitID2", "")
    }

    fun appLovinSDKKey(): String {
        return configDic.optString("AppLovinSDKKey")
    }

    fun appLovinRewardADUnitID(): String {
        return configDic.optString("AppLovinRewardADUnitID")
    }

    fun appLovinInterADUnitID(): String {
        return configDic.optString("AppLovinInterADUnitID")
    }

    fun appLovinBannerADUnitID(): String {
        return configDic.optString("AppLovinBannerADUnitID")
    }

    fun googleRewardAdId(): String {
        val key = "googleRewardAdUnitId"

        // An empty or missing key falls back to the fixed unit id below; the interstitial and
        // banner getters follow the same pattern.
        val id = configDic.optString(key, "")
        return if (id.isEmpty())
            "ca-app-pub-3940256099942544/5224354917"
        else
            id
    }

    fun googleInterAdId(): String {
        val key = "googleInterAdUnitId"

        val id = configDic.optString(key, "")
        return if (id.isEmpty())
            "ca-app-pub-3940256099942544/1033173712"
        else
            id
    }

    fun googleBannerAdId(): String {
        val key = "googleBannerAdUnitId"

        val id = configDic.optString(key, "")
        return if (id.isEmpty())
            "ca-app-pub-3940256099942544/9214589741"
        else
            id
    }

    /**
     * The first call parses the loader's online config, or "{}" when there is no loader or it
     * returns null, and stores the result in serverConfig. A null parse result is stored as null,
     * so the next call parses again. An onlineConfig assigned by callers is not consulted here.
     */
    fun serverConfig(): ServerConfig? {
        return serverConfig ?: JsonUtil.parseObject(
            configLoader?.loadOnlineConfig()?.toString() ?: "{}",
            ServerConfig::class.java
        ).also { serverConfig = it }
    }


    const val DEFAULT_CONFIG = "XH8KisyeyJTREtIb3N0IjoiaHR0cHM6Ly9zZC5sb3N0dGVtcGxlZ2FtZXMuY29tIiwic2Vjb25kYXJ5SG9zdCI6Imh0dHBzOi8vc2QubG9zdHRlbXBsZWdhbWUuY29tIiwiU0RLU2lnbktleSI6ImxuNElPOUFWZXR4TkdNZjgiLCJBZGp1c3RBcHBUb2tlbiI6ImMzMzVtNHg2YW5lbyIsIkNvZGVOYW1lIjoiZ3B3b3Jkc290YSIsIkFwcExvdmluU0RLS2V5IjoiNmI5TnJUT2RtZWh2Z004U2NlN05XUXBOVFFnQmNBaE1OSndOVHA4T2ZhWHBHTUd6cFRISkd1WjhFbmtCVHpuTUJUaUZtUk1xZF9WQWtpM29iR3pCVWgiLCJBcHBMb3ZpblJld2FyZEFEVW5pdElEIjoiYTViY2EwOGE2MzA3NmUzOSIsIkFwcExvdmluUmV3YXJkQURVbml0SUQyIjoiNjkwYjc0NjAxOGY4OTZhMyIsIkFwcExvdmluSW50ZXJBRFVuaXRJRCI6Ijc4ZTIxMDUxMDliZmE0NmMiLCJBcHBMb3ZpbkludGVyQURVbml0SUQyIjoiYjFjOTNjMjA4MmEzZTIzNyIsIkFwcExvdmluQmFubmVyQURVbml0SUQiOiI2MmQxMGEwNjJmMTEwM2JiIiwiZ29vZ2xlUmV3YXJkQWRVbml0SWQiOiIiLCJnb29nbGVJbnRlckFkVW5pdElkIjoiIiwiZ29vZ2xlQmFubmVyQWRVbml0SWQiOiIiLCJBbWF6b25BcHBJRCI6IiIsIkFtYXpvbkJhbm5lclNsb3RJRCI6IiIsIlRlcm1zT2ZTZXJ2aWNlVVJMIjoiaHR0cHM6Ly9sb3N0dGVtcGxlZ2FtZXMuY29tL3Rlcm1zLWFuZC1jb25kaXRpb25zIiwiUHJpdmFjeVBvbGljeVVSTCI6Imh0dHBzOi8vbG9zdHRlbXBsZWdhbWVzLmNvbS9wcml2YWN5LXBvbGljeSIsIlREQXBwSUQiOiJkMDA2YmUwYzEyNjU0MmRjYTA3ZjM0NTRhNDI1YWVmYyIsIlREU2VydmVyVXJsIjoiaHR0cHM6Ly9zcy5sb3N0dGVtcGxlZ2FtZXMuY29tIiwiYWRqdXN0VG9nZ2xlIjoiMSIsImFwcHNmbHllclRvZ2dsZSI6IjAiLCJhcHBzZmx5ZXJLZXkiOiJTd1Joc3RRcG5xa0x6aVF1elNlVUhIIiwiZ29vZ2xlUGF5VG9nZ2xlIjoiMSIsImZhY2Vib29rVG9nZ2xlIjoiMSJ9ehPvl"

    // The Base64 payload sits between filler characters at [7, 1307) of DEFAULT_CONFIG
    private fun handleConfig(): String {
        // Both bounds must change with DEFAULT_CONFIG: substring throws if the constant is shorter
        // than 1307 characters, and Base64.decode throws IllegalArgumentException on a malformed
        // slice; init catches both.
        val en = DEFAULT_CONFIG.substring(7, 1307)
        val decodePrimary = Base64.decode(en, Base64.DEFAULT)
        val primary = String(decodePrimary, StandardCharsets.UTF_8)

        return primary
    }
}
