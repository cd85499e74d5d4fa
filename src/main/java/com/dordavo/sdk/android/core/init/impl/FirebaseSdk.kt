/*
 * Obtains the FirebaseAnalytics instance during activity-level init and exposes it through
 * firebaseAnalyticsInst; isInitialized reports whether that instance is non-null. After storing
 * the instance, initWithActivity launches a background job on GlobalRef.ioScope. Unless Utils
 * already holds a cached app instance id, the job enables analytics collection, waits for the id
 * and caches its trimmed form. Errors in getting the instance and errors in the prefetch are
 * caught separately, so a failed prefetch still leaves the instance set.
 */
package com.dordavo.sdk.android.core.init.impl

import android.app.Activity
import android.app.Application
import android.util.Log
import com.google.android.gms.tasks.Tasks
import com.google.firebase.analytics.FirebaseAnalytics
import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.Utils
import com.dordavo.sdk.android.core.init.IThirdSdk
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch

/**
 * FirebaseSdk - Firebase Analytics wrapper
 * Wraps FirebaseAnalytics.getInstance()
 * 
 * Priority: 220, requires activity
 */
internal object FirebaseSdk : IThirdSdk {

    /**
     * Written only by initWithActivity. It is volatile so that a thread reading
     * firebaseAnalyticsInst sees the assigned instance.
     */
    @Volatile
    private var instance: FirebaseAnalytics? = null

    /**
     * JvmStatic lets Java callers skip INSTANCE; null until initWithActivity has run.
     */
    @JvmStatic
    val firebaseAnalyticsInst: FirebaseAnalytics?
        get() = instance

    override val name: String = "Firebase"
    override val priority: Int = 220

    override fun hasApplicationInit(): Boolean = false

    override fun hasActivityInit(): Boolean = super.hasActivityInit()

    override fun isInitialized(): Boolean = instance != null

    override suspend fun isEnabled(): Boolean {
        // Firebase is always enabled
        return true
    }

    override suspend fun initWithApplication(application: Application) {
        // No application-level init
    }

    /**
     * Repeat calls are not guarded. Each one reassigns instance and launches another prefetch, and
     * that prefetch returns early once a non-empty id is cached.
     */
    override suspend fun initWithActivity(activity: Activity) {
        try {
            instance = FirebaseAnalytics.getInstance(activity)
            Log.d("MaxxSdk", "Firebase Analytics initialized successfully")

            // Prefetch appInstanceId in the background and cache it
            GlobalRef.ioScope.launch {
                if (Utils.getFirebaseAnalyticsAppInstanceIdCached().isNotEmpty()) return@launch
                try {
                    val fa = FirebaseAnalytics.getInstance(activity.applicationContext)
                    // Make sure collection is on before asking for the id
                    fa.setAnalyticsCollectionEnabled(true)
                    // Blocks this IO thread for up to 15 seconds. If the id is not ready by then,
                    // the await throws, and the catch below logs that as a warning.
                    val id = Tasks.await(fa.appInstanceId, 15, TimeUnit.SECONDS)
                    // A null or whitespace-only id becomes empty. For example, "  " trims to ""
                    // and is not cached, so the next init attempts the prefetch again.
                    val trimmed = id?.trim().orEmpty()
                    if (trimmed.isNotEmpty()) {
                        Utils.setFirebaseAnalyticsAppInstanceIdCached(trimmed)
                        Log.d("MaxxSdk", "Firebase appInstanceId cached (len=${trimmed.length})")
                    } else {
                        Log.w("MaxxSdk", "Firebase appInstanceId prefetch returned empty")
                    }
                } catch (ex: Exception) {
                    Log.w("MaxxSdk", "Firebase appInstanceId prefetch failed: ${ex.message}")
                }
            }
        } catch (e: Exception) {
            Log.e("MaxxSdk", "Failed to initialize Firebase Analytics", e)
        }
    }
}
