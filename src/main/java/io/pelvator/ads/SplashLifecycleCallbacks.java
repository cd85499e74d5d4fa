/*
 * Application-wide activity callbacks that pause and resume a BaseAdExposureView's exposure along
 * with the activity it belongs to. Only pause and resume do anything: each compares the event's
 * activity with the one held in the view's activityRef and, on a match, calls setExposurePlaying
 * with false or true. Events from other activities and all the other callbacks are ignored.
 */
package io.pelvator.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import io.pelvator.ads.base.log.PubLog;

public final class SplashLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    public final BaseAdExposureView splashView;

    public SplashLifecycleCallbacks(BaseAdExposureView splashView) {
        this.splashView = splashView;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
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

    @Override
    public final void onActivityPaused(Activity activity) {

        try {
            if (PubLog.debugEnabled){
                PubLog.logMessage("BaseAdExposureView onActivityPaused");
            }
            // All four conditions must hold: the reference exists, its target exists, that
            // activity is not finishing, and it is the one being paused. A pause while finishing
            // therefore leaves exposure state unchanged.
            if (null != splashView.activityRef &&
                    null != splashView.activityRef.get() &&
                    !((Activity) splashView.activityRef.get()).isFinishing() &&
                    activity == splashView.activityRef.get()) {
                if (PubLog.debugEnabled){
                    PubLog.logMessage("BaseAdExposureView ------current------ onActivityPaused");

                }
                // Stops exposure while the ad's own activity is paused.
                splashView.setExposurePlaying(false);
            }
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }

    }

    @Override
    public final void onActivityResumed(Activity activity) {

        try {
            if (PubLog.debugEnabled){
                PubLog.logMessage("BaseAdExposureView onActivityResumed");
            }
            // Same test as on pause, so exposure resumes only for the view's own activity while it
            // is not finishing.
            if (null != splashView.activityRef &&
                    null != splashView.activityRef.get() &&
                    !((Activity) splashView.activityRef.get()).isFinishing() &&
                    activity == splashView.activityRef.get()) {
                if (PubLog.debugEnabled){
                    PubLog.logMessage("BaseAdExposureView ------current------  onActivityResumed");
                }

                splashView.setExposurePlaying(true);
            }
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
    }

}
