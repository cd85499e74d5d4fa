/*
 * Listens to application-wide activity lifecycle events and switches the owning
 * BaseAdExposureView's exposure playing state. Resuming the owner's own activity turns it on and
 * pausing that activity turns it off. Events from any other activity are ignored, as are events
 * after the owner's reference is cleared or while its activity is finishing. The other five
 * callbacks do nothing. Exceptions go to CrashHandler instead of propagating into the framework's
 * dispatch.
 */
package io.pelvator.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import io.pelvator.ads.base.log.PubLog;

public final class ExposureLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * The view whose exposure is toggled; its activityRef decides which activity counts as the
     * current one.
     */
    public final BaseAdExposureView owner;

    public ExposureLifecycleCallbacks(BaseAdExposureView owner) {
        this.owner = owner;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // 不需要处理创建事件
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        // 不需要处理启动事件
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("BaseAdExposureView onActivityResumed");
            }
            // The check compares instances, not classes, so another instance of the same Activity
            // class leaves the ad alone. A finishing owner activity is skipped, so playback is not
            // switched back on during teardown.
            if (this.owner.activityRef != null && this.owner.activityRef.get() != null && !((Activity) this.owner.activityRef.get()).isFinishing() && activity == this.owner.activityRef.get()) {
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("BaseAdExposureView ------current------  onActivityResumed");
                }
                this.owner.setExposurePlaying(true);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

     @Override
     public final void onActivityPaused(Activity activity) {
         try {
             if (PubLog.debugEnabled) {
                 PubLog.logMessage("BaseAdExposureView onActivityPaused");
             }
             // Uses the same identity and finishing checks as onActivityResumed, so only a pause
             // of the owner's own activity stops exposure.
             if (this.owner.activityRef != null && this.owner.activityRef.get() != null && !((Activity) this.owner.activityRef.get()).isFinishing() && activity == this.owner.activityRef.get()) {
                 if (PubLog.debugEnabled) {
                     PubLog.logMessage("BaseAdExposureView ------current------ onActivityPaused");
                 }
                 this.owner.setExposurePlaying(false);
             }
         } catch (Throwable e) {
             CrashHandler.reportException(e);
         }
     }

    @Override
    public final void onActivityStopped(Activity activity) {
        // 不需要处理停止事件
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // 不需要保存状态
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        // 不需要处理销毁事件
    }
}
