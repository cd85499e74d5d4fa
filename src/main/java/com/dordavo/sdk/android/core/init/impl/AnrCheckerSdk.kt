/*
 * Starts the ANR checker during application-level init when Utils.anrCollectEnable is on, and does
 * nothing at activity level. initWithApplication returns early if the checker is already
 * initialized or disabled. Otherwise it launches a job on GlobalRef.ioScope that creates and
 * starts AnrChecker and sets the volatile initialized flag. One minute later the job stops the
 * checker if the config flag has since turned off. Because the flag is set inside the launched
 * job, initWithApplication returns before isInitialized can report true.
 */
package com.dordavo.sdk.android.core.init.impl

import android.app.Activity
import android.app.Application
import android.util.Log
import com.dordavo.sdk.android.core.AnrChecker
import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.Utils
import com.dordavo.sdk.android.core.init.IThirdSdk
import com.dordavo.sdk.android.core.log.SdkAndroidLog
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * AnrCheckerSdk - Optional ANR (Application Not Responding) checker
 * Only initialized if Utils.anrCollectEnable is true
 * 
 * Priority: 150, runs early if enabled
 */
internal object AnrCheckerSdk : IThirdSdk {
    
    @Volatile
    private var initialized = false

    override val name: String = "AnrChecker"
    override val priority: Int = 150

    override fun hasActivityInit(): Boolean = false

    override fun isInitialized(): Boolean = initialized

    override suspend fun isEnabled(): Boolean {
        return Utils.anrCollectEnable
    }

    override suspend fun initWithApplication(application: Application) {
        if (initialized) {
            SdkAndroidLog.i("MaxxSdk", "$name already initialized")
            return
        }

        if (!isEnabled()) {
            Log.d("MaxxSdk", "$name is disabled in config")
            return
        }

        // This try only covers launching the job, because launch returns at once. Exceptions
        // thrown inside the coroutine body are not caught here.
        try {
            GlobalRef.ioScope.launch {
                AnrChecker.create(4, 5, Utils.anrRestartEnable)
                AnrChecker.start()
                initialized = true
                Log.d("MaxxSdk", "$name initialized and started successfully")

                // Re-check the config after one minute and stop if collection got disabled
                val oneMinuteMs = java.util.concurrent.TimeUnit.MINUTES.toMillis(1)
                delay(oneMinuteMs)
                // Stopping does not reset initialized. isInitialized therefore stays true, and a
                // later initWithApplication returns at the early guard instead of restarting the
                // checker.
                if (!Utils.anrCollectEnable) {
                    AnrChecker.stop()
                    Log.d("MaxxSdk", "$name stopped due to config change")
                }
            }
        } catch (e: Exception) {
            Log.e("MaxxSdk", "Failed to initialize $name", e)
        }
    }

    override suspend fun initWithActivity(activity: Activity) {
        // No activity-level init needed for ANR checker
    }
}
