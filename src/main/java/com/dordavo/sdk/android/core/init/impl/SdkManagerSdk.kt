package com.dordavo.sdk.android.core.init.impl

import android.app.Activity
import android.app.Application
import android.util.Log
import com.dordavo.sdk.android.core.SdkManager
import com.dordavo.sdk.android.core.init.IThirdSdk

/**
 * SdkManagerSdk - Main SDK manager initialization wrapper
 * Wraps SdkManager.init()
 * 
 * Priority: 700, requires activity
 * 
 * Note: the login started by SdkManager.init() runs after a delay.
 */
internal object SdkManagerSdk : IThirdSdk {

    override val name: String = "SdkManager"
    override val priority: Int = 700

    override fun hasApplicationInit(): Boolean = false

    override fun isInitialized(): Boolean = initialized

    override fun hasActivityInit(): Boolean = super.hasActivityInit()

    @Volatile
    private var initialized = false

    override suspend fun isEnabled(): Boolean {
        // SdkManager is always enabled
        return true
    }

    override suspend fun initWithApplication(application: Application) {
        // No application-level init
    }

    override suspend fun initWithActivity(activity: Activity) {
        // There is no initialized check, so every initWithActivity call runs SdkManager.init()
        // again.
        try {
            // Login runs later, after a delay
            SdkManager.init()
            // True as soon as init() returns, even though the delayed login may not have run yet;
            // isInitialized() says nothing about login.
            initialized = true
            Log.d("MaxxSdk", "$name initialized (login will run after delay)")
        } catch (e: Exception) {
            Log.e("MaxxSdk", "Failed to initialize $name", e)
        }
    }
}
