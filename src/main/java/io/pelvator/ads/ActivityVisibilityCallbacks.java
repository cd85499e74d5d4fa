/*
 * Forwards activity resume and pause events to a CustomNativeExposure, so that its exposure
 * tracking runs only while the activity it watches is in the foreground. Only the activity held in
 * owner.activityReference counts, and only while it is not finishing. Resume sets owner.enabled
 * and reports the activity as visible. Pause clears the flag and reports it as hidden. The other
 * lifecycle callbacks do nothing, and any exception goes to CrashHandler.
 */
package io.pelvator.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import io.pelvator.ads.base.log.PubLog;

public final class ActivityVisibilityCallbacks implements Application.ActivityLifecycleCallbacks {
    public final CustomNativeExposure owner;

    public ActivityVisibilityCallbacks(CustomNativeExposure owner) {
        this.owner = owner;
    }
    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public final void onActivityStarted(Activity activity) {

    }

    @Override
    public final void onActivityResumed(Activity activity) {
        try {
            // The comparison is by identity with the referenced activity, so a resume of any other
            // activity is ignored. A finishing activity is also ignored, so its exposure is never
            // switched back on.
            if (owner.activityReference != null && owner.activityReference.get() != null && !((Activity) owner.activityReference.get()).isFinishing()) {
                if (activity == owner.activityReference.get()) {
                    // The enabled flag is also read by LayoutExposureListener, which re-reports
                    // visibility on each layout pass only while it is true.
                    owner.enabled = true;
                    owner.handleVisibility(true);
                }
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        try {
            if (PubLog.debugEnabled){
                PubLog.logMessage("CustomNativeExposureUtil onActivityPaused");
            }
            if (owner.activityReference != null && owner.activityReference.get() != null && !((Activity) owner.activityReference.get()).isFinishing()) {
                if (activity == owner.activityReference.get()) {
                    if (PubLog.debugEnabled){
                        PubLog.logMessage("CustomNativeExposureUtil ------current------ onActivityPaused");
                    }
                    // Clearing enabled before reporting hidden stops later layout passes from
                    // marking the ad visible again while the activity is paused.
                    owner.enabled = false;
                    owner.handleVisibility(false);
                }
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }

    @Override
    public final void onActivityStopped(Activity activity) {

    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public final void onActivityDestroyed(Activity activity) {

    }
}
