/*
 * Forwards render results for a CustomAdLoader to its manager's load callback. On success it
 * reports the manager's price. When the view is a PubVideoView, it also attaches video-state and
 * end-card listeners built from the manager, then posts a ViewActionTask with the view to the main
 * thread. On failure it calls two callback methods in turn with the error's code and message.
 * Anything thrown is reported to CrashHandler instead of propagating.
 */
package io.pelvator.ads;

import android.view.View;

import io.pelvator.ads.base.log.PubLog;

public final class AdRenderListener {
    public final CustomAdLoader loader;

    public AdRenderListener(CustomAdLoader customAdLoader) {
        this.loader = customAdLoader;
    }

    public final void onRenderSuccess(View view) {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("CustomBaseLoadManager onAdRenderSuccess");
            }
            CustomBaseLoadManager customBaseLoadManager = this.loader.manager;
            // The callback is cast to AdLoadListener, so any other AdFailCallback raises
            // ClassCastException, which the outer catch reports.
            AdFailCallback adFailCallback = customBaseLoadManager.loadCallback;
            if (adFailCallback != null) {
                ((AdLoadListener) adFailCallback).onAdLoadRenderSuccess(customBaseLoadManager.price);
            }
            CustomBaseLoadManager loadManager = this.loader.manager;
            // This has its own try block so that a failure while attaching listeners still lets
            // the ViewActionTask post below run.
            try {
                if (view instanceof PubVideoView) {
                    if (PubLog.debugEnabled) {
                        PubLog.logMessage("CustomBaseLoadManager setVideoPlayStateListener");
                    }
                    PubVideoView pubVideoView = (PubVideoView) view;
                    pubVideoView.setVideoPlayStateListener(new VideoEventListener(loadManager));
                    pubVideoView.setCustomEndCardListener(new CustomBaseLoadEndCardListener(loadManager));
                }
            } catch (Throwable e) {
                CrashHandler.reportException(e);
            }
            MainThreadPoster.post(new ViewActionTask(this, view));
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    public final void onRenderFailure(AdBaseError error) {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("CustomBaseLoadManager onAdRenderFailure" + (error != null ? error.toString() : ""));
            }
            CustomBaseLoadManager customBaseLoadManager = this.loader.manager;
            AdFailCallback adFailCallback = customBaseLoadManager.loadCallback;
            if (adFailCallback != null) {
                // A null error sends empty strings for both code and message.
                String errorCode = error != null ? error.errorCode : "";
                String errorMessage = error != null ? error.errorMessage : "";
                ((AdLoadListener) adFailCallback).onAdLoadRenderSuccess(errorCode, errorMessage, customBaseLoadManager.price);
                ((AdLoadListener) this.loader.manager.loadCallback).onAdLoadError(errorCode, errorMessage);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
