/*
 * Configures the Facebook SDK, only during activity-level init and only when
 * SdkConfig.facebookToggle allows it. It turns on automatic app-event logging and advertiser ID
 * collection. For test users it also enables debug mode and the app-events logging behavior. A
 * volatile flag is set only after every setting has been applied, so repeat calls return early. If
 * any setter throws, the flag stays false and the next initWithActivity call tries again.
 */
package com.dordavo.sdk.android.core.init.impl

import android.app.Activity
import android.app.Application
import android.util.Log
import com.dordavo.sdk.android.config.SdkConfig
import com.dordavo.sdk.android.core.Utils
import com.dordavo.sdk.android.core.init.IThirdSdk
import com.dordavo.sdk.android.core.log.SdkAndroidLog

/**
 * FacebookSdk - Facebook SDK wrapper
 * Configures the Facebook SDK settings
 * 
 * Priority: 500, requires activity
 */
internal object FacebookSdk : IThirdSdk {

    override val name: String = "Facebook"
    override val priority: Int = 500

    override fun hasApplicationInit(): Boolean = false

    override fun hasActivityInit(): Boolean = super.hasActivityInit()

    override fun isInitialized(): Boolean = initialized

    @Volatile
    private var initialized = false

    override suspend fun isEnabled(): Boolean {
        return SdkConfig.facebookToggle()
    }

    override suspend fun initWithApplication(application: Application) {
        // No application-level init
    }

    override suspend fun initWithActivity(activity: Activity) {
        if (initialized) {
            SdkAndroidLog.i("MaxxSdk", "$name SDK already initialized")
            return
        }
        
        // The toggle is checked only after the initialized guard. Turning it off after a
        // successful run does not undo settings already applied, and later calls return before
        // reaching this check.
        if (!isEnabled()) {
            SdkAndroidLog.i("MaxxSdk", "$name SDK disabled")
            return
        }

        try {
            com.facebook.FacebookSdk.setAutoLogAppEventsEnabled(true)
            com.facebook.FacebookSdk.setAdvertiserIDCollectionEnabled(true)

            if (Utils.isTestUser()) {
                com.facebook.FacebookSdk.setIsDebugEnabled(true)
                com.facebook.FacebookSdk.addLoggingBehavior(com.facebook.LoggingBehavior.APP_EVENTS)
            }
            
            initialized = true
            Log.d("MaxxSdk", "$name SDK initialized successfully")
        } catch (e: Exception) {
            Log.e("MaxxSdk", "Failed to initialize $name SDK", e)
        }
    }
}
