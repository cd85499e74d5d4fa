/*
 * Reads and writes device, app and SDK state, most of it kept in one private SharedPreferences
 * file named after the app's package, and builds identifiers and request values from it. The
 * preference-backed methods all go through getSharedPreferences, so GlobalRef.context must be set
 * before any of them runs, or they throw. Several IDs (UDID, trace ID, Android ID, AppsFlyer ID)
 * are created or fetched once, stored, and then served from the store. Stored ANR timestamps feed
 * the 24-hour counts that decide whether interstitial or banner ads are switched off, using
 * thresholds from SdkConfig's server config. Time values come from the system clock shifted by
 * timeSep.
 */
package com.dordavo.sdk.android.core

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.provider.Settings
import android.util.DisplayMetrics

import androidx.core.content.edit

import com.dordavo.sdk.android.config.SdkConfig
import com.dordavo.sdk.android.core.attribution.AttributionLoader
import com.dordavo.sdk.android.core.log.SdkAndroidLog

import java.io.File
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

import kotlin.math.round

import org.apache.commons.lang3.RandomStringUtils
import org.apache.commons.lang3.RandomUtils
import org.apache.commons.lang3.StringUtils
import org.apache.commons.lang3.time.DateFormatUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Utility class that provides system information, formatting and various helper methods.
 */
object Utils {

    // Offset subtracted from the system clock for time synchronization
    @JvmField
    var timeSep: Long = 0

    // Whether the flag stored under the event name equals the given success flag
    @JvmStatic
    fun checkEventFlag(eventFlag: String, reportSuccessFlag: Int): Boolean {
        // A missing key reads as 0, so passing a success flag of 0 returns true for an event that
        // was never saved.
        val sharedPreferences = getSharedPreferences()
        return sharedPreferences.getInt(eventFlag, 0) == reportSuccessFlag
    }

    @JvmStatic
    fun saveUserRevenue(totalKey: String, total: Double) {
        val sharedPreferences = getSharedPreferences()
        sharedPreferences.edit {
            putString(totalKey, total.toString())
        }
    }

    /**
     * Get user revenue for a specific key, defaulting to 0.0 if not found.
     */
    @JvmStatic
    fun getUserTotalRevenueIn24(totalKey: String): Double {
        val sharedPreferences = getSharedPreferences()
        val revenue = (sharedPreferences.getString(totalKey, "0.0") ?: "0.0").toDouble()
        return revenue
    }

    /**
     * Save the report flag for an event
     */
    @JvmStatic
    fun savePayRevenueTotalFlag(eventFlag: String, reportSuccessFlag: Int) {
        val sharedPreferences = getSharedPreferences()
        sharedPreferences.edit {
            putInt(eventFlag, reportSuccessFlag)
        }
    }

    @SuppressLint("DiscouragedApi")
    @JvmStatic
    fun getAdMobApplicationId(): String {
        // Without a context the result is "". The string resource is looked up by name, first in
        // the app's own package and then in the second package named below. Any exception during
        // lookup also gives "".
        val context = GlobalRef.context ?: return ""
        return try {
            var resourceId = context.resources.getIdentifier("sdk_admob_app_id", "string", context.packageName)
            // getIdentifier returns 0 when no resource of that name and type exists, which
            // triggers the second lookup.
            if (resourceId == 0) {
                resourceId = context.resources.getIdentifier("sdk_admob_app_id", "string", "com.dordavo.sdk.android.config")
            }
            if (resourceId != 0) {
                context.getString(resourceId)
            } else {
                ""
            }
        } catch (e: Exception) {
            ""
        }
    }

    @JvmStatic
    fun getFirebaseAnalyticsAppInstanceIdCached(): String {
        // A missing value gives "", and a stored value is trimmed before it is returned.
        return getSharedPreferences().getString(PREF_KEY_FIREBASE_GA_APP_INSTANCE_ID, null)?.trim() ?: ""
    }

    @JvmStatic
    fun setFirebaseAnalyticsAppInstanceIdCached(id: String?) {
        val clean = id?.trim() ?: ""
        // A null or blank id is ignored, so an id cached earlier is never overwritten with an
        // empty one.
        if (clean.isEmpty()) return
        getSharedPreferences().edit {
            putString(PREF_KEY_FIREBASE_GA_APP_INSTANCE_ID, clean)
        }
    }

    @JvmStatic
    fun getFirebaseTroasRevenueByKey(key: String): Float {
        // An empty key returns 0.0f without reading the store, matching the save method, which
        // never writes under an empty key.
        if (key.isEmpty()) return 0.0f
        return getSharedPreferences().getFloat(key, 0.0f)
    }

    @JvmStatic
    fun saveFirebaseTroasRevenueByKey(key: String, revenue: Float) {
        if (key.isEmpty()) return
        getSharedPreferences().edit {
            putFloat(key, revenue)
        }
    }

    /**
     * Returns the country code.
     */
    fun getCountryCode(): String? {
        // Returns null without a context. Otherwise it tries three sources in turn and returns the
        // first non-blank country: the resource configuration's first locale, then the JVM default
        // Locale, then the user.country system property.
        val context = GlobalRef.context ?: return null
        return try {
            var country: String? = null
            try {
                country = context.resources.configuration.locales.get(0).country
                if (StringUtils.isNotBlank(country)) return country
            } catch (e: Exception) { /* ignore */ }

            try {
                country = Locale.getDefault().country
                if (StringUtils.isNotBlank(country)) return country
            } catch (e: Exception) { /* ignore */ }

            country = System.getProperty("user.country")
            if (StringUtils.isNotBlank(country)) return country

            // Reached only when all three sources are blank or their lookups threw.
            null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Builds the event id from the trace ID, the launch ID and the log ID.
     */
    @JvmStatic
    fun getCevid(logID: Long): String {
        // Joins the trace ID, the launch counter and the given log ID with dashes. For example,
        // launch ID 3 and log ID 42 give "<16 hex chars>-3-42".
        return getTraceID() + "-" + getLaunchID() + "-" + logID
    }

    /**
     * Returns the current milliseconds since 1970, adjusted by timeSep.
     */
    @JvmStatic
    fun getCurrentMillionsSeconds(): Long {
        // timeSep is subtracted, so a positive offset means the local clock runs ahead. For
        // example, a system time of 1,000,500 with timeSep 500 gives 1,000,000.
        return System.currentTimeMillis() - timeSep
    }

    /**
     * Returns the current seconds since 1970, adjusted by timeSep.
     */
    @JvmStatic
    fun getCurrentSeconds(): Long {
        // Integer division truncates, so 1,999 ms becomes 1 second.
        return getCurrentMillionsSeconds() / 1000
    }

    /**
     * Returns a time-based id with a random suffix.
     */
    fun getNextId(): Long {
        val currentMillionsSeconds = getCurrentMillionsSeconds()
        val factor = 10000L
        // Shifts the millisecond time four decimal places and fills them with a suffix from 0 to
        // 9999, since RandomUtils.nextLong is non-negative. For example, 123,456 ms gives a value
        // from 1,234,560,000 to 1,234,569,999. Two calls in the same millisecond can still get the
        // same suffix.
        return currentMillionsSeconds * factor + RandomUtils.nextLong() % factor
    }

    /**
     * Returns the package name of the current app.
     * @return package name, or empty string
     */
    @JvmStatic
    fun getPackageName(): String {
        return GlobalRef.context?.packageName ?: ""
    }

    /**
     * Returns "" when there is no context, when the package is not found, or when versionName is
     * null.
     */
    @JvmStatic
    fun getPackageVersion(): String {
        return try {
            val packageInfo = GlobalRef.context?.packageManager?.getPackageInfo(getPackageName(), 0)
            packageInfo?.versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /**
     * Returns the version code of the current app, or 1 if it is unavailable.
     */
    @JvmStatic
    fun getPackageVersionNum(): Long {
        return try {
            val packageInfo = GlobalRef.context?.packageManager?.getPackageInfo(getPackageName(), 0)
            // On API 28 and above, longVersionCode is used, which also carries the major version
            // in its upper 32 bits. Older levels widen the int versionCode. A missing context or
            // package gives 1.
            if (SDK_INT >= 28) {
                packageInfo?.longVersionCode ?: 1
            } else {
                packageInfo?.versionCode?.toLong() ?: 1
            }
        } catch (e: PackageManager.NameNotFoundException) {
            1
        }
    }

    /**
     * Returns the Android ID.
     * @return Android ID, or the SDK UDID if it is unavailable
     */
    @JvmStatic
    @SuppressLint("HardwareIds")
    fun getAndroidId(): String {
        // A non-blank value cached under sdk_android is returned without asking the system again.
        val android = getProp("sdk_android")

        if (StringUtils.isNotBlank(android)) {
            return android
        }

        val temp = try {
            Settings.Secure.getString(GlobalRef.context?.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        } catch (e: Exception) {
            ""
        }

        // Only a real ANDROID_ID is cached. When it is empty, the UDID is returned but not stored
        // under sdk_android, so the next call queries Settings again.
        val android_id = if (StringUtils.isEmpty(temp)) {
            getUDID()
        } else {
            setProp("sdk_android", temp)
            temp
        }
        return android_id
    }

    /**
     * Always returns "Unknown".
     */
    @JvmStatic
    fun getImsi(): String {
        return "Unknown"
    }

    /**
     * Returns the latest cached inter pcb value, defaults to 0.0
     */
    @JvmStatic
    fun getLatestInterPcb(): Double {
        val pcb = getSharedPreferences().getString("sdk_inter_pcb", "0.0")
        return pcb!!.toDouble()
    }

    /**
     * Set the latest inter pcb value
     */
    @JvmStatic
    fun setLatestInterPcb(pcb: Double) {
         getSharedPreferences().edit {
            putString("sdk_inter_pcb", pcb.toString())
        }
    }

    /**
     * Returns the latest cached reward pcb value, defaults to 0.0
     */
    @JvmStatic
    fun getLatestRewardPcb(): Double {
        val pcb = getSharedPreferences().getString("sdk_reward_pcb", "0.0")
        return pcb!!.toDouble()
    }

    /**
     * Set the latest reward pcb value
     */
    @JvmStatic
    fun setLatestRewardPcb(pcb: Double) {
         getSharedPreferences().edit {
            putString("sdk_reward_pcb", pcb.toString())
        }
    }

    @JvmStatic
    fun addLaunchID() {
        // Reads the current counter and writes it back plus one, so the first call stores 1.
        // getCevid embeds the resulting value.
        val sharedPreferences = getSharedPreferences()
        sharedPreferences.edit {
            putInt("sdk_launch_id", getLaunchID() + 1)
        }
    }

    @JvmStatic
    fun getLaunchID(): Int {
        val sharedPreferences = getSharedPreferences()
        return sharedPreferences.getInt("sdk_launch_id", 0)
    }

    @JvmStatic
    fun getLang(): String {
        val context = GlobalRef.context ?: return "en"
        val resources = context.resources
        // Falls back to "en" when there is no context or no first locale.
        return resources.configuration.locales.get(0)?.language ?: "en"
    }

    @JvmStatic
    fun getModel(): String {
        return Build.MODEL
    }

    @JvmStatic
    fun getFac(): String {
        return Build.MANUFACTURER
    }

    /**
     * Divisor for turning a byte count into gibibytes, 1,073,741,824.
     */
    private const val BYTES_PER_GB = 1024.0 * 1024.0 * 1024.0

    @JvmStatic
    fun getTotalMemoryGb(): Double {
        return try {
            val activityManager = GlobalRef.context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            // If no ActivityManager is available, MemoryInfo keeps its zero defaults and the
            // result is 0.0. The value is rounded to a whole number, so 3.6 GB gives 4.0.
            // kotlin.math.round sends exact halves to the even neighbour.
            val memoryInfo = ActivityManager.MemoryInfo()
            activityManager?.getMemoryInfo(memoryInfo)
            round(memoryInfo.totalMem / BYTES_PER_GB)
        } catch (e: Exception) {
            0.0
        }
    }

    @JvmStatic
    fun getAvailableMemoryGb(): Double {
        return try {
            val activityManager = GlobalRef.context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            val memoryInfo = ActivityManager.MemoryInfo()
            activityManager?.getMemoryInfo(memoryInfo)
            round(memoryInfo.availMem / BYTES_PER_GB)
        } catch (e: Exception) {
            0.0
        }
    }

    @JvmStatic
    fun getTimeZone(): Int {
        // Uses the standard offset without daylight saving and truncates to whole hours. For
        // example, +5:30 (19,800,000 ms) gives 5, and -3:30 gives -3.
        return TimeZone.getDefault().rawOffset / (1000 * 60 * 60)
    }

    @JvmStatic
    fun getTimeZoneName(): String {
        return TimeZone.getDefault().id
    }

    /**
     * SDK version info.
     */
    @JvmStatic
    fun getSDKInt(): Int {
        return SDK_INT
    }

    @JvmStatic
    fun getOS(): String {
        return "Android"
    }

    @JvmStatic
    fun getOSVersion(): String {
        return Build.VERSION.RELEASE
    }

    /**
     * Check if the device is rooted
     */
    @JvmStatic
    fun isRoot(): Int {
        // Returns 1 if any check succeeds and 0 otherwise. The checks stop at the first success,
        // so later ones may not run.
        return if (checkForSuBinary() || checkForSuperUserApp() || checkForBuildTags()) 1 else 0
    }

    /**
     * Check if the device is rooted by looking for su or busybox binaries
     */
    private fun checkForSuBinary(): Boolean {
        // Probes four fixed paths, su and busybox under each directory, and returns true on the
        // first one that exists.
        val paths = arrayOf("/system/bin/", "/system/xbin/")
        val suFiles = arrayOf("su", "busybox")

        for (path in paths) {
            for (suFile in suFiles) {
                if (File(path + suFile).exists()) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Check if the device is rooted using Super user app
     */
    private fun checkForSuperUserApp(): Boolean {
        return try {
            // Returns false without a context. A successful getApplicationInfo means the first
            // package is installed. NameNotFoundException falls through to a check for the second
            // package name, and false comes back only if both are missing.
            val packageManager = GlobalRef.context?.packageManager ?: return false

            val packageName = "com.thirdparty.superuser"
            packageManager?.getApplicationInfo(packageName, 0)

            true
        } catch (e: PackageManager.NameNotFoundException) {
            try {
                val packageManager = GlobalRef.context?.packageManager

                val packageName = "eu.chainfire.supersu"
                packageManager?.getApplicationInfo(packageName, 0)

                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
    }

    /**
     * Check if the device is rooted using build TAGS
     */
    @SuppressLint("PrivateApi")
    fun checkForBuildTags(): Boolean {
        return try {
            val c = Class.forName("android.os.SystemProperties")
            val get = c.getMethod("get", String::class.java)
            // Reads the ro.build.tags system property by reflection and counts any value other
            // than release-keys as a sign of root. Any reflection or cast failure gives false.
            val bTag = get.invoke(c, "ro.build.tags") as String
            "release-keys" != bTag
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Returns the user unique ID.
     */
    @JvmStatic
    fun getSdkUid(): Long {
        return getSharedPreferences().getLong("sdkuid", 0)
    }

    @JvmStatic
    fun getSharedPreferences(): SharedPreferences {
        // Every preference-backed method in this object funnels through here. The !! throws
        // NullPointerException if GlobalRef.context is unset, and the file name is the app's
        // package name.
        return GlobalRef.context!!.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun getProp(key: String): String {
        // A missing key or a stored null both come back as "", so callers cannot tell an absent
        // key from an empty value.
        return getSharedPreferences().getString(key, "") ?: ""
    }

    @JvmStatic
    fun setProp(key: String, prop: String) {
        getSharedPreferences().edit {
            putString(key, prop)
        }
    }

    @JvmStatic
    fun removeKey(key: String?) {
        // Null or empty keys are ignored instead of being passed to remove.
        if (key.isNullOrEmpty()) return
        getSharedPreferences().edit {
            remove(key)
        }
    }

    /**
     * Loads the cached online config
     */
    @JvmStatic
    fun loadOnlineConfigs(): JSONObject {
        return try {
            val onlineConfig = getSharedPreferences().getString("onlineconfig", "")
            // A missing or empty stored value, or text that fails to parse as JSON, gives a new
            // empty JSONObject. loadAdConfigs applies the same rule to sdk_ad_config.
            if (onlineConfig.isNullOrEmpty()) JSONObject() else JSONObject(onlineConfig)
        } catch (e: JSONException) {
            JSONObject()
        }
    }

    @JvmStatic
    fun loadAdConfigs(): JSONObject {
        return try {
            val adConfig = getSharedPreferences().getString("sdk_ad_config", "")
            if (adConfig.isNullOrEmpty()) JSONObject() else JSONObject(adConfig)
        } catch (e: JSONException) {
            JSONObject()
        }
    }

    /**
     * Save the user's cerification information after a successful login
     */
    @JvmStatic
    fun setLoginSuccessField(uid: Long, inviteCode: String, sdkRegTime: Long, isTestUser: Boolean, logCollectEnable: Boolean) {
        // All fields go into one edit batch, so they are applied together. A null online config
        // leaves the previously stored onlineconfig untouched.
        getSharedPreferences().edit {
            val onlineConfig = SdkConfig.onlineConfig
            if (onlineConfig != null) {
                putString("onlineconfig", onlineConfig.toString())
            }
            putLong("sdkuid", uid)
            putString("sdkinvite_code", inviteCode)
            putLong("sdkreg_time", sdkRegTime)
            putBoolean("sdk_is_test_user", isTestUser)
            putBoolean("sdk_log_collect_enable", logCollectEnable)
            val adConfig = SdkConfig.adConfig
            if (adConfig != null) {
                putString("sdk_ad_config", adConfig.toString())
            } else {
                // A null ad config overwrites the stored one with "", which loadAdConfigs then
                // reads as an empty object.
                putString("sdk_ad_config", "")
            }
        }
    }

    @JvmStatic
    fun persistPolledRemoteConfig(onlineConfig: JSONObject?, adConfig: JSONObject?) {
        // Uses the same asymmetric rule as setLoginSuccessField: a null online config keeps the
        // old value, while a null ad config clears the stored one to "".
        getSharedPreferences().edit {
            if (onlineConfig != null) {
                putString("onlineconfig", onlineConfig.toString())
            }
            if (adConfig != null) {
                putString("sdk_ad_config", adConfig.toString())
            } else {
                putString("sdk_ad_config", "")
            }
        }
    }

    @JvmStatic
    fun getAdConfig(): String {
        val adConfig = SdkConfig.getEffectiveAdConfig()
        // An effective ad config with no keys is returned as the literal "{}".
        return if (adConfig.length() > 0) {
            adConfig.toString()
        } else {
            "{}"
        }
    }

    /**
     * Stores the SDK UDID if none is stored yet
     */
    @JvmStatic
    fun setUDID(udid: String) {
        val sp = getSharedPreferences()
        // Writes only when no UDID is stored yet. Whichever of setUDID or getUDID runs first fixes
        // the value for good.
        if (sp.getString("sdk_udid_id", null) == null) {
            sp.edit {
                putString("sdk_udid_id", udid)
            }
        }
    }

    /**
     * The sdk UDID
     */
    @JvmStatic
    fun getUDID(): String {
        val sp = getSharedPreferences()
        val uuid = sp.getString("sdk_udid_id", null)
        // On first use, generates a random UUID and persists it, so every later call returns the
        // same string.
        if (uuid == null) {
            val uuid = UUID.randomUUID().toString()
            getSharedPreferences().edit {
                putString("sdk_udid_id", uuid)
            }
            return uuid
        }
        return uuid
    }

    /**
     * The trace ID, derived from the UDID and the code name on first use
     */
    @JvmStatic
    fun getTraceID(): String {
        val sharedPreferences = getSharedPreferences()
        val traceId = sharedPreferences.getString("sdk_trace_id", null)
        if (!traceId.isNullOrEmpty()) {
            return traceId
        }
        // Hashes the UDID joined with the code name and keeps the first 16 hex characters. The
        // result is cached, so a later change to the code name does not change the stored trace
        // ID.
        val newTraceId = getMD5(getUDID() + SdkConfig.getCodeName()).substring(0, 16)
        sharedPreferences.edit {
            putString("sdk_trace_id", newTraceId)
        }
        return newTraceId
    }

    private const val PREF_KEY_FIREBASE_GA_APP_INSTANCE_ID = "sdk_firebase_ga_app_instance_id"

    private const val ANR_TIMESTAMPS_KEY = "anr_timestamps"

    // 7 days in milliseconds
    private const val ANR_RETENTION_MS = 7 * 24 * 60 * 60 * 1000L

    /**
     * Add an ANR timestamp. Keeps the last 7 days of data.
     */
    @JvmStatic
    fun addAnrTimestamp(timestamp: Long) {
        val sharedPreferences = getSharedPreferences()
        // The cutoff is 604,800,000 ms (seven days) before the adjusted current time. Older
        // entries are dropped on every write, which keeps the stored list bounded.
        val cutoff = getCurrentMillionsSeconds() - ANR_RETENTION_MS
        val existing = sharedPreferences.getString(ANR_TIMESTAMPS_KEY, null)
        // The list is stored as comma-separated text. Blank or non-numeric pieces are discarded
        // instead of failing the whole parse.
        val timestamps = existing
            ?.split(",")
            ?.map { part ->
                part.trim().takeIf { value -> value.isNotEmpty() }?.toLongOrNull()
            }
            ?.filterNotNull()
            ?.filter { value -> value > cutoff }
            ?.toMutableList()
            ?: mutableListOf()

        timestamps.add(timestamp)
        // Sorting keeps the list ascending even when a timestamp arrives out of order, so the last
        // entry is always the newest.
        timestamps.sort()

        sharedPreferences.edit {
            putString(ANR_TIMESTAMPS_KEY, timestamps.joinToString(","))
        }
    }

    /**
     * Get all cached ANR timestamps, filtering out data older than 7 days.
     * Returns a list sorted in ascending order (earliest first).
     */
    @JvmStatic
    fun getAnrTimestamps(): List<Long> {
        val sharedPreferences = getSharedPreferences()
        val cutoff = getCurrentMillionsSeconds() - ANR_RETENTION_MS
        // Applies the same parse and seven-day filter as addAnrTimestamp. Filtering happens on
        // read too, so entries that aged out since the last write are excluded.
        return sharedPreferences.getString(ANR_TIMESTAMPS_KEY, null)
            ?.split(",")
            ?.mapNotNull { part ->
                part.trim().takeIf { value -> value.isNotEmpty() }?.toLongOrNull()
            }
            ?.filter { value -> value > cutoff }
            ?.sorted()
            ?: emptyList()
    }

    @JvmStatic
    fun getAnrCountIn24Hours(): Int {
        // Counts entries newer than 86,400,000 ms (24 hours) before now.
        val cutoff = getCurrentMillionsSeconds() - 24 * 60 * 60 * 1000L
        return getAnrTimestamps().count { it > cutoff }
    }

    @JvmStatic
    fun shouldCloseInterByAnr(): Boolean {
        val serverConfig = SdkConfig.serverConfig() ?: return false
        val anrStrategy = serverConfig.anrStrategy ?: return false

        val count = getAnrCountIn24Hours()
        // With no server config or ANR strategy the result is false. Closing also requires the
        // 24-hour count to reach interCloseCnt.
        if (count < anrStrategy.interCloseCnt) {
            return false
        }

        // Takes the newest timestamp, because getAnrTimestamps returns the list ascending.
        val lastAnrTime = getAnrTimestamps().lastOrNull() ?: return false

        val now = getCurrentMillionsSeconds()
        // interCloseDuration is in minutes. For example, a count of 3 against interCloseCnt 3, a
        // 30-minute duration and a last ANR 10 minutes ago give 600,000 < 1,800,000, so
        // interstitials close.
        val closeDurationMs = anrStrategy.interCloseDuration * 60 * 1000L
        val timeSinceLastAnr = now - lastAnrTime

        val shouldClose = timeSinceLastAnr < closeDurationMs

        if (shouldClose) {
            SdkAndroidLog.i(
                "MaxxSdk",
                "Inter closed by ANR: count=$count >= threshold=${anrStrategy.interCloseCnt}, " +
                    "time since last ANR=${timeSinceLastAnr / 1000}s, " +
                    "duration=${anrStrategy.interCloseDuration}min, " +
                    "last ANR time=${DateFormatUtils.format(Date(lastAnrTime), "yyyy-MM-dd HH:mm:ss")}"
            )
        }

        return shouldClose
    }

    @JvmStatic
    fun shouldCloseBannerByAnr(): Boolean {
        val serverConfig = SdkConfig.serverConfig() ?: return false
        val anrStrategy = serverConfig.anrStrategy ?: return false

        // Same decision as shouldCloseInterByAnr, using bannerCloseCnt and bannerCloseDuration
        // instead.
        val count = getAnrCountIn24Hours()
        if (count < anrStrategy.bannerCloseCnt) {
            return false
        }

        val lastAnrTime = getAnrTimestamps().lastOrNull() ?: return false

        val now = getCurrentMillionsSeconds()
        val closeDurationMs = anrStrategy.bannerCloseDuration * 60 * 1000L
        val timeSinceLastAnr = now - lastAnrTime

        val shouldClose = timeSinceLastAnr < closeDurationMs

        if (shouldClose) {
            SdkAndroidLog.i(
                "MaxxSdk",
                "Banner closed by ANR: count=$count >= threshold=${anrStrategy.bannerCloseCnt}, " +
                    "time since last ANR=${timeSinceLastAnr / 1000}s, " +
                    "duration=${anrStrategy.bannerCloseDuration}min, " +
                    "last ANR time=${DateFormatUtils.format(Date(lastAnrTime), "yyyy-MM-dd HH:mm:ss")}"
            )
        }

        return shouldClose
    }

    fun getAdditionalData(): Map<String, Any> {
        // A LinkedHashMap keeps insertion order. Calling getAndroidId may create and persist a
        // UDID as a side effect.
        val extraData = linkedMapOf<String, Any>()
        extraData["sdk_edition"] = "cl_ca_200"
        extraData["sdk_ver"] = "1.0.0"
        extraData["client_id"] = getAndroidId()
        return extraData
    }

    @JvmStatic
    fun getUserNetwork(): String {
        return getProp("sdk_user_network")
    }

    /**
     * Whether the user network is one of the configured AdMob networks (case-insensitive)
     */
    @JvmStatic
    fun shouldUseAdmob(): Boolean {
        val userNetwork = getUserNetwork()
        if (userNetwork.isEmpty()) return false
        val admobNetworks = SdkConfig.getAdmobNetworks()
        if (admobNetworks.isEmpty()) return false
        // The configured list is split on commas, trimmed, lowercased and stripped of empty
        // entries. For example, " Organic, FB ," with user network "fb" matches. An empty user
        // network or an empty list returns false early.
        val networks = admobNetworks.split(",")
            .map { it.trim().lowercase(Locale.ROOT) }
            .filter { it.isNotEmpty() }
            .toSet()
        return networks.contains(userNetwork.trim().lowercase(Locale.ROOT))
    }

    @JvmStatic
    fun getUserRegTime(): Long {
        return getSharedPreferences().getLong("sdkreg_time", 0)
    }

    @JvmStatic
    fun base64Encode(jsonStr: String?): String {
        if (jsonStr.isNullOrEmpty()) return ""
        // Null or empty input returns "". Base64.DEFAULT wraps long output with line breaks and
        // ends it with a newline.
        val bytes = jsonStr.toByteArray(StandardCharsets.UTF_8)
        return android.util.Base64.encodeToString(bytes, android.util.Base64.DEFAULT)
    }

    @JvmStatic
    fun base64Decode(jsonStr: String?): String {
        if (jsonStr.isNullOrEmpty()) return ""
        // Null or empty input returns "". Text that is not valid Base64 makes decode throw
        // IllegalArgumentException.
        val bytes = android.util.Base64.decode(jsonStr, android.util.Base64.DEFAULT)
        return String(bytes, StandardCharsets.UTF_8)
    }

    @Suppress("DEPRECATION")
    @JvmStatic
    fun getResolution(): String {
        var width: Int
        var height: Int

        // With an activity on API 30 and above, the size comes from the current window bounds.
        // With an activity on older levels, it comes from the default display metrics. Without an
        // activity, the system resources' display metrics are used.
        if (GlobalRef.baseActivity != null && SDK_INT >= Build.VERSION_CODES.R) {
            val metrics = GlobalRef.baseActivity!!.windowManager.currentWindowMetrics
            width = metrics.bounds.width()
            height = metrics.bounds.height()
        } else if (GlobalRef.baseActivity != null) {
            // Legacy API for API levels < 30
            val displayMetrics = DisplayMetrics()
            GlobalRef.baseActivity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
            width = displayMetrics.widthPixels
            height = displayMetrics.heightPixels
        } else {
            // Fallback to the system display metrics
            val displayMetrics = Resources.getSystem().displayMetrics
            width = displayMetrics.widthPixels
            height = displayMetrics.heightPixels
        }

        // The result is formatted as width*height, for example "1080*2400".
        return "$width*$height"
    }

    /**
     * Save the Adjust ADID
     */
    @JvmStatic
    fun setAdjustAdid(adid: String?) {
        // Null or empty ids are ignored, so a cached ADID survives. The same rule holds in setGaId
        // and setYUID.
        if (adid.isNullOrEmpty()) return
        getSharedPreferences().edit {
            putString("sdk_adjust_id", adid)
        }
    }

    /**
     * The cached Adjust ADID
     */
    @JvmStatic
    fun adjustAdid(): String {
        val sharedPreferences = getSharedPreferences()
        return sharedPreferences.getString("sdk_adjust_id", "") ?: ""
    }

    /**
     * Save the Google advertising ID
     */
    @JvmStatic
    fun setGaId(gaid: String?) {
        if (gaid.isNullOrEmpty()) return
        getSharedPreferences().edit {
            putString("sdk_google_gaid", gaid)
        }
    }

    /**
     * The cached Google advertising ID
     */
    @JvmStatic
    fun getGaId(): String {
        val sharedPreferences = getSharedPreferences()
        return sharedPreferences.getString("sdk_google_gaid", "") ?: ""
    }

    /**
     * Obtain the AppsFlyer ID.
     */
    @JvmStatic
    fun getAppsflyerId(): String {
        // A non-blank cached ID is returned immediately.
        val t = getProp("sdk_appsflyer_id")
        if (StringUtils.isNotBlank(t)) {
            return t
        }

        // The attribution provider is queried only when the AppsFlyer toggle is on. A non-blank
        // answer is cached so later calls skip the provider, and anything else gives "".
        if (SdkConfig.appsflyerToggle()) {
            val appsflyerId = AttributionLoader.appsFlyerIdProvider?.appsflyerId
            if (StringUtils.isNotBlank(appsflyerId)) {
                setProp("sdk_appsflyer_id", appsflyerId!!)
                return appsflyerId
            }
        }
        return ""
    }

    @JvmStatic
    fun setYUID(yuid: String?) {
        if (yuid.isNullOrEmpty()) return
        getSharedPreferences().edit {
            putString("sdk_yuid", yuid)
        }
    }

    /**
     * The cached YUID
     */
    @JvmStatic
    fun yuid(): String {
        val sharedPreferences = getSharedPreferences()
        return sharedPreferences.getString("sdk_yuid", "") ?: ""
    }

    /**
     * Whether the user is a test user
     */
    @JvmStatic
    fun isTestUser(): Boolean {
        val spf = getSharedPreferences()
        return spf.getBoolean("sdk_is_test_user", false)
    }

    /**
     * Whether this is the first payment
     */
    @JvmStatic
    fun isFirstPayment(): Boolean {
        // The stored flag means "paid before", so a missing key reads as false and this returns
        // true until setIsNotFirstPayment runs.
        return !getSharedPreferences().getBoolean("sdk_first_payment", false)
    }

    @JvmStatic
    fun setIsNotFirstPayment() {
        getSharedPreferences().edit {
            putBoolean("sdk_first_payment", true)
        }
    }

    /**
     * Whether the multiple inter ad unit strategy is enabled in the current
     * effective ad configuration under inter.toggle.
     */
    @JvmStatic
    fun multiInterAdUnitEnable(): Boolean {
        // A missing inter object or toggle gives false. multiRewardAdUnitEnable reads the reward
        // object the same way.
        return SdkConfig.getEffectiveAdConfig().optJSONObject("inter")?.optBoolean("toggle", false)
            ?: false
    }

    @JvmStatic
    fun multiRewardAdUnitEnable(): Boolean {
        return SdkConfig.getEffectiveAdConfig().optJSONObject("reward")?.optBoolean("toggle", false)
            ?: false
    }

    /**
     * Whether log collection is enabled
     */
    @JvmStatic
    fun isLogCollectEnable(): Boolean {
        val spf = getSharedPreferences()
        return spf.getBoolean("sdk_log_collect_enable", false)
    }

    /**
     * Returns the stored request parts for a short path
     */
    @JvmStatic
    fun getRequestParts(shortPath: String?): String {
        if (shortPath.isNullOrEmpty()) return ""
        // The short path is appended straight after the prefix with no separator. Null or empty
        // paths return "" without reading the store.
        return getSharedPreferences().getString("sdk_netmanager_short_path$shortPath", "") ?: ""
    }

    /**
     * Stores the request parts for a short path
     */
    @JvmStatic
    fun saveRequestParts(parts: String?, shortPath: String?) {
        // Writes only when both arguments are non-null. An empty path still stores under the bare
        // prefix, which getRequestParts never reads.
        if (parts == null || shortPath == null) return
        getSharedPreferences().edit {
            putString("sdk_netmanager_short_path$shortPath", parts)
        }
    }

    @JvmStatic
    fun getMD5(input: String): String {
        return try {
            // Hashes the UTF-8 bytes and writes each byte as two lowercase hex characters, which
            // gives a 32-character string.
            val messageDigest = MessageDigest.getInstance("MD5")
            val messageDigestBytes = messageDigest.digest(input.toByteArray(Charsets.UTF_8))
            buildString {
                messageDigestBytes.forEach { b ->
                    val hex = Integer.toHexString(0xFF and b.toInt())
                    // toHexString drops leading zeros, so bytes below 0x10 need a padding 0 to
                    // keep two characters per byte.
                    if (hex.length == 1) append('0')
                    append(hex)
                }
            }
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException("MD5 algorithm not found", e)
        }
    }

    /**
     * Randomly generate nonce
     */
    @JvmStatic
    fun getNonce(): String {
        // Returns 16 random letters drawn from A–Z and a–z.
        return RandomStringUtils.randomAlphabetic(16)
    }

    /**
     * Check if ANR data collection is enabled
     */
    @JvmStatic
    val anrCollectEnable: Boolean get() {
        // Both ANR flags default to false when the effective online config lacks them.
        return SdkConfig.getEffectiveOnlineConfig().optBoolean("anrCollectEnable", false)
    }

    /**
     * Check if ANR restart is enabled
     */
    @JvmStatic
    val anrRestartEnable: Boolean get() {
        return SdkConfig.getEffectiveOnlineConfig().optBoolean("anrRestartEnable", false)
    }

    /**
     * Get current ANR score from SharedPreferences
     */
    val anrScore: Int get() {
        return getSharedPreferences().getInt("sdk_anr_score", 0)
    }

    /**
     * Get ANR score threshold from online config
     * Default value is 10
     */
    val anrScoreThreshold: Int get() {
        // Falls back to 10 when the effective online config has no anr_score_threshold.
        return SdkConfig.getEffectiveOnlineConfig().optInt("anr_score_threshold", 10)
    }

    /**
     * Save ANR score to SharedPreferences
     */
    fun saveAnrScore(anrScore: Int) {
        // Adds the given amount to the stored score instead of replacing it. For example, a stored
        // 4 plus a call with 3 gives 7.
        val currentScore = this.anrScore
        val newScore = currentScore + anrScore
        getSharedPreferences().edit {
            putInt("sdk_anr_score", newScore)
        }
    }

}
