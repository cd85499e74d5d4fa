package com.dordavo.sdk.android.core.impl

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.dordavo.sdk.android.core.GlobalRef
import com.dordavo.sdk.android.core.lifecycle.SdkAppLifecycle

/**
 * Tells the SDK when the app comes to the foreground (first started activity) and goes to the
 * background (last one stopped), and keeps GlobalRef.currentActivity on the resumed activity.
 */
class DefaultActivityLifecycleCallback : Application.ActivityLifecycleCallbacks {
    private var startedCount = 0

    override fun onActivityStarted(activity: Activity) {
        if (startedCount++ == 0) {
            SdkAppLifecycle.onAppEnterForeground()
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (startedCount > 0 && --startedCount == 0) {
            SdkAppLifecycle.onAppEnterBackground()
        }
    }

    override fun onActivityResumed(activity: Activity) {
        GlobalRef.currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        if (GlobalRef.currentActivity === activity) {
            GlobalRef.currentActivity = null
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
