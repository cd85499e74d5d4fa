/*
 * Runs SdkLog.init during activity-level init, with no application-level work and no config
 * switch, since isEnabled always returns true. A volatile flag set only after init returns makes
 * later calls log and return early. If init throws, the exception is logged, the flag stays false
 * and the next initWithActivity call retries.
 */
package com.dordavo.sdk.android.core.init.impl

import android.app.Activity
import android.app.Application
import android.util.Log
import com.dordavo.sdk.android.core.init.IThirdSdk
import com.dordavo.sdk.android.core.log.SdkAndroidLog
import com.dordavo.sdk.android.core.log.SdkLog

/**
 * SdkLogSdk - SDK logging utility wrapper
 * Wraps SdkLog.init()
 * 
 * Priority: 400, requires activity
 */
internal object SdkLogSdk : IThirdSdk {

    override val name: String = "SdkLog"
    override val priority: Int = 400

    override fun hasApplicationInit(): Boolean = false

    override fun hasActivityInit(): Boolean = super.hasActivityInit()

    override fun isInitialized(): Boolean = initialized

    @Volatile
    private var initialized = false

    override suspend fun isEnabled(): Boolean {
        // SdkLog is always enabled
        return true
    }

    override suspend fun initWithApplication(application: Application) {
        // No application-level init
    }

    override suspend fun initWithActivity(activity: Activity) {
        if (initialized) {
            SdkAndroidLog.i("MaxxSdk", "$name already initialized")
            return
        }

        try {
            SdkLog.init()
            initialized = true
            Log.d("MaxxSdk", "$name initialized successfully")
        } catch (e: Exception) {
            Log.e("MaxxSdk", "Failed to initialize $name", e)
        }
    }
}
