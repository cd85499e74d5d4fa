/*
 * Adapts the ad strategy manager to the IThirdSdk startup contract. It does no application-level
 * work and always reports itself enabled. In initWithActivity it passes the activity to
 * AdStrategyManager.initializeStrategy and then logs the chosen strategy name. Initialization
 * state is not kept here but read straight from AdStrategyManager, so this object does not filter
 * out repeated initWithActivity calls.
 */
package com.dordavo.sdk.android.core.init.impl

import android.app.Activity
import android.app.Application
import android.util.Log
import com.dordavo.sdk.android.core.ad.strategy.AdStrategyManager
import com.dordavo.sdk.android.core.init.IThirdSdk
import com.dordavo.sdk.android.core.log.SdkAndroidLog

/**
 * AdStrategySdk - Ad strategy configuration wrapper
 * Wraps AdStrategyManager.initializeStrategy()
 * 
 * Priority: 800, requires activity
 */
internal object AdStrategySdk : IThirdSdk {

    override val name: String = "AdStrategy"
    override val priority: Int = 800

    override fun hasApplicationInit(): Boolean = false

    override fun hasActivityInit(): Boolean = super.hasActivityInit()

    override fun isInitialized(): Boolean = AdStrategyManager.isInitialized()

    override suspend fun isEnabled(): Boolean {
        // Ad strategy is always enabled
        return true
    }

    override suspend fun initWithApplication(application: Application) {
        // No application-level init
    }

    /**
     * An Exception from the strategy setup or from reading the strategy name is logged and not
     * rethrown. isInitialized then shows whatever state AdStrategyManager was left in.
     */
    override suspend fun initWithActivity(activity: Activity) {
        try {
            SdkAndroidLog.i("MaxxSdk", "Initializing AdStrategySdk")
            
            // Initialize the ad strategy
            AdStrategyManager.initializeStrategy(activity)
            
            SdkAndroidLog.i("MaxxSdk", "AdStrategySdk initialized with strategy: ${AdStrategyManager.getCurrentStrategyName()}")
        } catch (e: Exception) {
            Log.e("MaxxSdk", "Failed to initialize AdStrategySdk", e)
        }
    }
}
