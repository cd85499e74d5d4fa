/*
 * Relays video download events to a PubVideoView. Completion posts a DownloadCompleteTask to the
 * main thread, progress turns the loading indicator on, and failure turns it off and passes the
 * error to the view's ready callback.
 */
package io.pelvator.ads;

import io.pelvator.ads.base.log.PubLog;

public final class VideoDownloadCallback {
    public final PubVideoView videoView;

    public VideoDownloadCallback(PubVideoView videoView) {
        this.videoView = videoView;
    }

    public final void onDownloadComplete(String filepath) {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubVideoView  downloadComplete filepath " + filepath);
            }

            // The file path travels with the task; this method does not touch the view itself.
            MainThreadPoster.post(new DownloadCompleteTask(this, filepath));
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }

    public final void onDownloadProgress(int progress) {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubVideoView  downloading progress=" + progress);
            }

            // The progress value is only logged; each update just keeps the indicator visible.
            this.videoView.setLoadingVisible(true);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }

    public final void onDownloadFailure(AdBaseError error) {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubVideoView  downloadFailure ");
            }

            // Loading is hidden before the callback runs, so the view has left its loading state
            // by the time the failure is handled.
            this.videoView.setLoadingVisible(false);
            // When set, readyCallback must be a VideoReadyCallback. A different VideoReadyListener
            // would throw on the cast, and that is caught below.
            VideoReadyListener videoReadyCallback = this.videoView.readyCallback;
            if (videoReadyCallback != null) {
                ((VideoReadyCallback) videoReadyCallback).onRenderFailure(error);
            }

        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }

}
