/*
 * Plugs Adjust into the SDK's third-party startup as the IThirdSdk named Adjust, with priority
 * 200. Each instance registers AdjustLoginSuccessHandler with NetManager when it is constructed.
 * initWithApplication starts Adjust once, in the production environment and with the attribution
 * listener, and adds global callback parameters. It then fetches any missing advertising IDs in
 * the background and retries login as each one arrives. Activity setup does nothing.
 */
package com.dordavo.sdk.android.attribution.adjust

import android.app.Activity
import android.app.Application
import android.util.Log
import cn.thinkingdata.analytics.TDAnalytics
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.dordavo.sdk.android.config.SdkConfig
import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.SdkManager
import com.dordavo.sdk.android.core.Utils
import com.dordavo.sdk.android.core.init.IThirdSdk
import com.dordavo.sdk.android.core.log.SdkAndroidLog
import com.dordavo.sdk.android.core.net.NetManager
import kotlinx.coroutines.launch
import org.apache.commons.lang3.StringUtils

/**
 * Adjust SDK wrapper for Maxx SDK
 * Implements IThirdSdk interface for Adjust attribution SDK
 */
class AdjustSdk : IThirdSdk {
    /**
     * Set only after Adjust.initSdk returns. It is volatile so other threads see the change, and
     * it blocks a second initialization.
     */
    @Volatile
    private var initialized = false

    init {
        // Register Adjust as SDK login success handler
        SdkAndroidLog.i("MaxxSdk", "Registering Adjust SDK for login success handling")
        // This happens at construction, whether or not Adjust is later enabled or initialized.
        NetManager.registerSdkLoginSuccessHandler(AdjustLoginSuccessHandler)
    }


    override val name: String
        get() = "Adjust"

    override val priority: Int
        get() = 200

    override fun isInitialized(): Boolean = initialized

    override suspend fun isEnabled(): Boolean {
        val sdkConfig = SdkConfig
        return sdkConfig.adjustToggle() && sdkConfig.getAdjustAppToken().isNotEmpty()
    }

    override suspend fun initWithApplication(application: Application) {
        if (initialized) {
            SdkAndroidLog.i("MaxxSdk", "Adjust SDK already initialized")
            return
        }

        // Both the toggle and a non-empty app token are required. Returning here leaves
        // initialized false, so a later call can try again.
        if (!isEnabled()) {
            Log.d("MaxxSdk", "Adjust is disabled in config")
            return
        }

        try {
            TDAnalytics.enableThirdPartySharing(4)

            // Create Adjust configuration
            val environment = AdjustConfig.ENVIRONMENT_PRODUCTION
            val config = AdjustConfig(application, SdkConfig.getAdjustAppToken(), environment).apply {
                setLogLevel(LogLevel.INFO)
                enableCostDataInAttribution()
                enableSendingInBackground()
                setOnAttributionChangedListener(AdjustAttrChangeListener)
            }

            // Initialize Adjust
            Adjust.initSdk(config)

            initialized = true
            Log.d("MaxxSdk", "Adjust SDK initialized successfully")

            // Apply additional data
            Utils.getAdditionalData().forEach { (k, v) -> Adjust.addGlobalCallbackParameter(k, v.toString()) }

            // Get additional IDs asynchronously
            GlobalRef.ioScope.launch {
                // Each ID is requested only when none is stored yet. Each callback saves its ID
                // and calls SdkManager.tryToLogin(false), so login may be attempted twice.
                if (StringUtils.isBlank(Utils.getGaId())) {
                    Adjust.getGoogleAdId(application) { gaId ->
                        Utils.setGaId(gaId)
                        SdkManager.tryToLogin(false)
                    }
                }
                if (StringUtils.isBlank(Utils.adjustAdid())) {
                    Adjust.getAdid { adid ->
                        Utils.setAdjustAdid(adid)
                        SdkManager.tryToLogin(false)
                    }
                }
            }

        } catch (e: Exception) {
            // If the code up to Adjust.initSdk throws, initialized stays false and a later call
            // retries. Failures after that point are only logged.
            Log.e("MaxxSdk", "Failed to initialize Adjust SDK", e)
        }
    }

    override suspend fun initWithActivity(activity: Activity) {
        // Adjust doesn't need activity initialization
    }


    /**
     * False because Adjust needs no activity step, matching the empty initWithActivity.
     */
    override fun hasActivityInit(): Boolean = false
}
