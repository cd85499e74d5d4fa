/*
 * Forwards video player callbacks to the CustomBaseLoadManager that owns the ad. For each callback
 * it first sends the matching VAST tracking event through AdxEventVideoAction when the manager has
 * a videoModel, then calls a manager method. Each tracking dispatch has its own try, so a tracking
 * failure still lets the manager call run, and the outer tries keep any error from reaching the
 * player.
 */
package io.pelvator.ads;

import io.pelvator.ads.api.vast.VideoAdEvent;
import io.pelvator.ads.api.vast.VideoModel;
import io.pelvator.ads.base.log.PubLog;

public final class VideoEventListener implements VideoPlayStateListener {
    /**
     * Shared with the caller. Its videoModel is read on every callback, so a null model only skips
     * tracking.
     */
    public final CustomBaseLoadManager loadManager;

    public VideoEventListener(CustomBaseLoadManager clm) {
        this.loadManager = clm;
    }

    @Override
    public final void onVideoError(int what, int extra) {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("CustomBaseLoadManager onVideoError");
            }
            VideoModel videoModel = loadManager.videoModel;
            if (videoModel != null) {
                try {
                    if (PubLog.debugEnabled) {
                        PubLog.logMessage("AdxEventVideoAction onErrorTrack");
                    }
                    AdxEventVideoAction.dispatchEvent(videoModel, VideoAdEvent.Event.AD_ERROR, "error");
                } catch (Throwable throwable) {
                    CrashHandler.reportException(throwable);
                }
            }
            // The player's what and extra codes are passed on unchanged to onSizeChanged, after
            // the error event has been tracked.
            loadManager.onSizeChanged(what, extra);
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
    }

    @Override
    public final void onVideoStart() {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("CustomBaseLoadManager onVideoAdStartPlay");
            }
            VideoModel videoModel = loadManager.videoModel;
            if (videoModel != null) {
                try {
                    if (PubLog.debugEnabled) {
                        PubLog.logMessage("AdxEventVideoAction onStartTrack");
                    }
                    AdxEventVideoAction.dispatchEvent(videoModel, VideoAdEvent.Event.AD_START, "start");
                } catch (Throwable throwable) {
                    CrashHandler.reportException(throwable);
                }
            }
            // The start event is dispatched before the manager is told, so it is tracked even if
            // onStop then throws.
            loadManager.onStop();
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
    }

    @Override
    public final void onVideoComplete() {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("CustomBaseLoadManager onVideoAdComplete");
            }
            VideoModel videoModel = loadManager.videoModel;
            if (videoModel != null) {
                try {
                    if (PubLog.debugEnabled) {
                        PubLog.logMessage("AdxEventVideoAction onCompleteTrack");
                    }
                    AdxEventVideoAction.dispatchEvent(videoModel, VideoAdEvent.Event.AD_COMPLETE, "complete");
                } catch (Throwable throwable) {
                    CrashHandler.reportException(throwable);
                }
            }

            // videoModel is read again from the manager rather than reused, so the rewind event
            // goes to whatever model the manager holds after the complete event.
            videoModel = loadManager.videoModel;
            if (videoModel != null) {
                try {
                    if (PubLog.debugEnabled) {
                        PubLog.logMessage("AdxEventVideoAction onRewindTrack");
                    }
                    // A completed video sends both the complete and the rewind events, in that
                    // order.
                    AdxEventVideoAction.dispatchEvent(videoModel, VideoAdEvent.Event.AD_REWIND, "rewind");

                } catch (Throwable throwable) {
                    CrashHandler.reportException(throwable);
                }
            }
            // onResume and then onPause run after both events, whether or not tracking succeeded.
            loadManager.onResume();
            loadManager.onPause();
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
    }
}
