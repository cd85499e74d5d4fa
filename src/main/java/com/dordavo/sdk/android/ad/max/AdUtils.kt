package com.dordavo.sdk.android.ad.max

import android.app.Activity
import android.net.Uri
import android.util.Log

import cn.thinkingdata.analytics.TDAnalytics

import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.applovin.sdk.AppLovinSdkSettings
import com.facebook.ads.AdSettings
import com.dordavo.sdk.android.config.AdConfig
import com.dordavo.sdk.android.config.SdkConfig
import com.dordavo.sdk.android.config.util.JsonUtil
import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.SdkManager
import com.dordavo.sdk.android.core.Utils
import com.dordavo.sdk.android.core.ad.strategy.AdStrategyManager
import com.dordavo.sdk.android.core.log.SdkAndroidLog
import com.dordavo.sdk.android.core.log.SdkLog

import kotlinx.coroutines.launch

import java.util.concurrent.TimeUnit

import org.apache.commons.lang3.StringUtils
import org.json.JSONObject

/**
 * 默认的 RAM 限制（单位：GB）
 */
internal const val DEFAULT_RAM_LIMIT_GB = 4

object AdUtils {
    // Track whether AppLovin SDK has been initialized
    @Volatile
    private var appLovinInitialized = false

    /**
     * REWARDED is reported as "video"; any format not listed here maps to "unknown".
     */
    @JvmStatic
    fun getAdType(format: MaxAdFormat): String {
        return when (format) {
            MaxAdFormat.REWARDED -> "video"
            MaxAdFormat.INTERSTITIAL -> "interstitial"
            MaxAdFormat.BANNER -> "banner"
            MaxAdFormat.NATIVE -> "native"
            MaxAdFormat.APP_OPEN -> "app_open"
            else -> "unknown"
        }
    }



    @JvmStatic
    fun getConfiguredRamLimitGb(): Int {
        // Falls back to 4 when the config is blank or unparsable, or when dualBiddingStrategy or
        // minRamGb is null.
        return try {
            val configStr = Utils.getAdConfig()
            if (StringUtils.isNotBlank(configStr)) {
                // isNotBlank returns false for null, so the assertion holds here.
                val adConfig = JsonUtil.parseObject(configStr!!, AdConfig::class.java)
                adConfig.dualBiddingStrategy?.minRamGb ?: 4
            } else 4
        } catch (e: Exception) {
            Log.w("MaxxSdk", "failed to read ramLimit, using default", e)
            4
        }
    }

    /**
     * Initializes the AppLovin SDK with the appropriate configuration.
     * This method ensures the SDK is initialized only once and handles
     * all necessary configuration steps.
     *
     * @param activity Activity context required for initialization
     * @param configureSettings Optional lambdas for additional settings configuration
     * @param onInitialized Callback invoked when SDK initialization completes
     */
    @JvmStatic
    fun initializeAppLovinSdk(
        activity: Activity,
        configureSettings: Iterable<(AppLovinSdkSettings) -> Unit> = emptyList(),
        onInitialized: () -> Unit
    ) {
        // appLovinInitialized is set only inside the initialize callback, so a call made before
        // that callback fires goes through the full path below again.
        if (appLovinInitialized) {
            // Already initialized, just invoke callback
            onInitialized()
            return
        }

        SdkAndroidLog.i("MaxxSdk", "AdUtils: Initializing AppLovin SDK")

        // Register the SDK login callback handler
        AppLovinLoginSuccessHandler.register()

        try {
            val initConfigBuilder = AppLovinSdkInitializationConfiguration
                .builder(SdkConfig.appLovinSDKKey())
                .setMediationProvider("max")

            val sdk = AppLovinSdk.getInstance(activity)
            val settings = sdk.settings

            // Enable terms and privacy policy flow for GDPR compliance
            settings.apply {
                // Settings are applied before initialize; configureSettings run last, so they can
                // override any value set here.
                this.isVerboseLogging = Utils.isTestUser()
                termsAndPrivacyPolicyFlowSettings.isEnabled = true
                termsAndPrivacyPolicyFlowSettings.privacyPolicyUri = Uri.parse(SdkConfig.privacyPolicyURL())
                termsAndPrivacyPolicyFlowSettings.termsOfServiceUri = Uri.parse(SdkConfig.termsOfServiceURL())
                termsAndPrivacyPolicyFlowSettings.isShowTermsAndPrivacyPolicyAlertInGdpr = true

                // Apply any additional settings
                configureSettings.forEach { it(this) }
            }
            
            sdk.initialize(initConfigBuilder.build()) { configuration ->
                // No Facebook Advanced Data Processing
                AdSettings.setDataProcessingOptions(emptyArray())

                // Login TA
                val sdkUid = Utils.getSdkUid()
                // A non-positive uid counts as unknown: analytics login, third-party sharing and
                // the AppLovin user identifier are skipped, yet initialization is still marked
                // done.
                if (sdkUid > 0) {
                    TDAnalytics.login(sdkUid.toString())
                    if (SdkConfig.adjustToggle()) {
                        TDAnalytics.enableThirdPartySharing(4) //adjust
                    }

                    if (SdkConfig.appsflyerToggle()) {
                        TDAnalytics.enableThirdPartySharing(1, Utils.getAdditionalData()) //appsflyer
                    }
                    // Set user identifier for AppLovin
                    settings.userIdentifier = sdkUid.toString()
                }

                // Mark as initialized
                appLovinInitialized = true

                Log.d("MaxxSdk", "AdUtils: AppLovin SDK initialized successfully")

                onInitialized()
            }
        } catch (e: Exception) {
            Log.e("MaxxSdk", "AdUtils: Failed to initialize AppLovin SDK", e)
            // Note: If initialization fails, we don't invoke onInitialized
        }
    }

    /**
     * Check if current registration time is within the regTimeLimit constraint.
     * Returns true if:
     * - dualBiddingStrategy is null (no strategy requires check)
     * - regTimeLimit is not positive (no time limit)
     * - user reg time is unknown (0) - allow by default
     * - current time - user reg time <= regTimeLimit days
     */
    @JvmStatic
    fun isWithinRegTimeLimit(adConfig: AdConfig, strategyName: String): Boolean {
        val dualBiddingStrategy = adConfig.dualBiddingStrategy ?: return true
        val regTimeLimit = dualBiddingStrategy.regTimeLimit

        // A non-positive value means no time limit, allow by default
        if (regTimeLimit <= 0) {
            return true
        }

        val userRegTime = Utils.getUserRegTime()
        // If user reg time is unknown, allow by default
        if (userRegTime <= 0) {
            return true
        }

        val currentTime = System.currentTimeMillis()
        val regDurationMs: Long = currentTime - userRegTime
        // Example: regTimeLimit=7 gives 604,800,000 ms, so a user registered 8 days ago gets
        // false. userRegTime is compared with currentTimeMillis, so it is epoch milliseconds; a
        // future registration time gives a negative duration and true.
        val regTimeLimitMs = TimeUnit.DAYS.toMillis(regTimeLimit.toLong())

        return (regDurationMs <= regTimeLimitMs).also {
            if (!it) {
                SdkAndroidLog.i("MaxxSdk", "$strategyName disabled: reg duration exceeds regTimeLimit=${regTimeLimit}d")
            }
        }
    }

    /**
     * Consolidated method for logging ad events
     * Uses AdEventContext data class for better parameter organization and less duplication
     */
    @JvmStatic
    fun logAdEvent(context: AdEventContext) {
        // The event is built and sent in a coroutine on GlobalRef.ioScope, so this returns at
        // once; a params string that is not a JSON object throws inside the coroutine, not at the
        // caller.
        GlobalRef.ioScope.launch {
            // Test users always report, though the banner filter below still takes precedence.
            val actuallyReportTd = if (Utils.isTestUser()) true else context.reportTd
            val actualFormat = context.actualFormat

            // Create JSON object with all parameters
            val jsonObj: JSONObject = if (StringUtils.isNotBlank(context.params)) {
                // Keys from params are kept, but action, type, mediation and the other fields put
                // below replace any of the same name.
                JSONObject(context.params!!)
            } else {
                JSONObject()
            }

            // Add common fields
            jsonObj.put("action", context.action)
            jsonObj.put("type", getAdType(actualFormat))
            jsonObj.put("mediation", "max")
            jsonObj.put("sdk_ad_strategy", AdStrategyManager.getCurrentStrategyName());

            if (context.maxAd == null) {
                // org.json removes a key when it is put with null, so network and network_id are
                // absent from the output rather than null, as are creativeId and the dsp fields.
                jsonObj.put("network", null)
                jsonObj.put("network_id", null)
                jsonObj.put("revenue", 0)
            } else {
                jsonObj.put("network", context.maxAd.networkName)
                jsonObj.put("network_id", context.maxAd.networkPlacement)
                jsonObj.put("revenue", context.maxAd.revenue)
                jsonObj.put("creativeId", context.maxAd.creativeId)
                jsonObj.put("dspId", context.maxAd.dspId)
                jsonObj.put("dspName", context.maxAd.dspName)
            }

            // Add mediation ID
            jsonObj.put("mediation_id", context.mediationId ?: "")

            // Add multi-ad unit specific fields if present
            if (context.isMultiAdUnit) {
                // Each field is added only when non-null; passing the isMultiAdUnit check alone
                // does not mean any of them is set.
                context.ecpmThreshold?.let { jsonObj.put("common_ad_event_ecpm", it) }
                context.currentRetry?.let { jsonObj.put("common_ad_event_current_retry", it) }
                context.latestPcb?.let { jsonObj.put("common_ad_event_latest_pcb", it) }
                context.currentPcb?.let { jsonObj.put("common_ad_event_current_pcb", it) }
            }

            // Add to custom logs
            SdkLog.addLog("common_ad_event", jsonObj.toString())

            // Determine whether to ignore log based on format or placement
            val ignoreLog = actualFormat == MaxAdFormat.BANNER || 
                           (context.maxAd != null && context.maxAd.format == MaxAdFormat.BANNER) ||
                           (context.maxAd != null && context.maxAd.networkPlacement.contains("banner"))

            // Banner-like means the format resolves to BANNER (including a context with neither
            // format nor maxAd), the ad's own format is BANNER, or its placement contains "banner"
            // (case-sensitive). These never reach tdEventLog, even for test users, though addLog
            // above has already recorded them.
            if (ignoreLog) {
                SdkAndroidLog.i("Banner", "ignore to report TA")
                // Banner events only add a TD log for revenue events
                if (StringUtils.equalsIgnoreCase(context.action, "revenue")) {
                    // The action match ignores case, so "Revenue" also qualifies.
                    SdkLog.addTdLog("common_ad_event", jsonObj)
                }
            } else if (actuallyReportTd) {
                SdkManager.tdEventLog("common_ad_event", jsonObj.toString())
            }
        }
    }

    @JvmStatic
    fun showAppLovinDebugger() {
        GlobalRef.appInst?.let { AppLovinSdk.getInstance(it).showMediationDebugger() }
    }
}
