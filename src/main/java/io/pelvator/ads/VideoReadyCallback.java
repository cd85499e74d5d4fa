/*
 * Forwards video render results to the ViewManager it was built with. Readiness becomes
 * onRenderSuccess with the holder's videoView, and a failure passes the error on. The listener is
 * read from the holder at each call, so one set after construction still receives the event;
 * nothing happens while it is null.
 */
package io.pelvator.ads;

import io.pelvator.ads.base.log.PubLog;

public final class VideoReadyCallback implements VideoReadyListener {

    public final ViewManager videoHolder;

    public VideoReadyCallback(ViewManager videoHolder) {
        this.videoHolder = videoHolder;
    }

    @Override
    public void onVideoReady() {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("ViewManger video ready");
            }

            if (this.videoHolder.listener != null) {
                this.videoHolder.listener.onRenderSuccess(this.videoHolder.videoView);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }

    @Override
    public void onRenderFailure(AdBaseError error) {
        try {
            if (PubLog.debugEnabled) {
                String errorText = "";
                // A null error is logged as empty text and still forwarded.
                if (error != null) {
                    errorText = error.toString();
                }

                PubLog.logMessage("ViewManger video onAdRenderFailure=" + errorText);
            }

            if (this.videoHolder.listener != null) {
                this.videoHolder.listener.onRenderFailure(error);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }
}
