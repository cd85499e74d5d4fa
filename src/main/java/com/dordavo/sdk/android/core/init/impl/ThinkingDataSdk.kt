package com.dordavo.sdk.android.core.init.impl

import android.app.Activity
import android.app.Application
import android.util.Log
import com.dordavo.sdk.android.config.SdkConfig
import com.dordavo.sdk.android.core.init.IThirdSdk
import com.dordavo.sdk.android.core.log.SdkAndroidLog
import com.dordavo.sdk.android.core.td.TdManager
import org.apache.commons.lang3.StringUtils

/**
 * ThinkingData SDK implementation
 * 
 * This class initializes the ThinkingData analytics SDK.
 * ThinkingData is initialized at the Application level.
 */
object ThinkingDataSdk : IThirdSdk {
    override val name: String = "ThinkingData"
    
    /**
     * Equal to the default plugin order value, but this is an IThirdSdk priority, not a lifecycle
     * order.
     */
    override val priority: Int = 100
    
    // Track initialization state internally (volatile for thread safety)
    @Volatile
    private var initialized: Boolean = false

    /**
     * Check if ThinkingData config is available.
     * Returns true if appID and serverUrl are provided.
     */
    override suspend fun isEnabled(): Boolean {
        val config = SdkConfig
        // Both the app ID and the server URL must be non-blank; either one null, empty or
        // whitespace-only disables the SDK.
        return StringUtils.isNotBlank(config.tdAppID()) && StringUtils.isNotBlank(config.tdServerUrl())
    }

    /**
     * ThinkingData does not use Activity-level initialization.
     * It is initialized at the Application level.
     */
    override fun hasActivityInit(): Boolean = false

    /**
     * ThinkingData does not use Activity-level initialization.
     */
    override suspend fun initWithActivity(activity: Activity) {
        // Not used - ThinkingData is initialized at the Application level
        // This method is part of the IThirdSdk contract but not applicable here
    }

    /**
     * Initialize ThinkingData SDK at the Application level.
     * It will only initialize if TD config is available (see [isEnabled]).
     */
    override suspend fun initWithApplication(application: Application) {
        // When disabled, initialized is left untouched rather than reset.
        if (!isEnabled()) {
            SdkAndroidLog.i("MaxxSdk", "ThinkingData config is empty, skip initialization")
            return
        }
        try {
            TdManager.init()
            // Set only after TdManager.init() returns normally, so isInitialized() never reports
            // success for a throwing init.
            initialized = true
        } catch (e: Exception) {
            // Log the exception for debugging
            Log.e("MaxxSdk", "Failed to initialize ThinkingData SDK", e)
            // Only Exception is caught; an Error propagates and leaves initialized unchanged.
            initialized = false
        }
    }

    /**
     * Check if ThinkingData SDK is initialized.
     * This checks the internal initialization state.
     */
    override fun isInitialized(): Boolean {
        return initialized
    }
    
}
