/*
 * Bridges a PubVideoView's playback callbacks to the VideoEventListener set as its play-state
 * listener, and through that listener's load manager to tracking events sent by
 * AdxEventVideoAction. Each callback reads playStateListener fresh and does nothing further when
 * it is null. Load, pause and resume dispatch creative-view, pause and resume events only when the
 * manager holds a VideoModel. Progress passes the remaining time to the manager, and completion
 * also posts a CompanionCompleteTask when the view has an end card. Nested catches report errors
 * to CrashHandler, so no failure escapes a callback.
 */
package io.pelvator.ads;

import io.pelvator.ads.api.vast.CompanionCreativeModel;
import io.pelvator.ads.api.vast.VideoAdEvent;
import io.pelvator.ads.api.vast.VideoModel;
import io.pelvator.ads.base.log.PubLog;

public final class VideoPlayEventAdapter implements VideoPlaybackListener {
    public final PubVideoView videoView;
    /**
     * Used only on completion, where it is passed to CompanionCompleteTask when the view has an
     * end card.
     */
    public final CompanionCreativeModel companionModel;

    public VideoPlayEventAdapter(PubVideoView pubVideoView, CompanionCreativeModel companionCreativeModel) {
        this.videoView = pubVideoView;
        this.companionModel = companionCreativeModel;
    }

    @Override
    public final void onProgressUpdate(int current, int total) {
        try {
            if (PubLog.debugEnabled) {
                StringBuilder sb = new StringBuilder();
                sb.append("PubVideoView onProgressUpdate current=");
                sb.append(current);
                sb.append(" total=");
                sb.append(total);
                sb.append(" (null != videoPlayStateListener)=");
                // Logs whether a listener is set; without one, the remaining time goes nowhere.
                sb.append(this.videoView.playStateListener != null);
                PubLog.logMessage(sb.toString());
            }
            VideoPlayStateListener videoPlayStateListener = this.videoView.playStateListener;
            if (videoPlayStateListener != null) {
                // Each callback casts the listener to VideoEventListener, so another
                // VideoPlayStateListener type throws ClassCastException, which the outer catch
                // reports.
                VideoEventListener videoEventListener = (VideoEventListener) videoPlayStateListener;
                try {
                    if (PubLog.debugEnabled) {
                        PubLog.logMessage("CustomBaseLoadManager onProgressUpdate current=" + current + " total=" + total);
                    }
                    // Passes the remaining playback time
                    videoEventListener.loadManager.onProgress(total - current);
                } catch (Throwable e) {
                    CrashHandler.reportException(e);
                }
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public final void onVideoError(int errorCode, int extraCode) {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubVideoView onVideoError errorCode=" + errorCode + " extraCode=" + extraCode);
            }
            VideoPlayStateListener videoPlayStateListener = this.videoView.playStateListener;
            if (videoPlayStateListener != null) {
                ((VideoEventListener) videoPlayStateListener).onVideoError(errorCode, extraCode);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    /**
     * The first call while isPlayStarted is false counts as playback start and fires onVideoStart;
     * later calls dispatch a resume tracking event instead.
     */
    @Override
    public final void onVideoResume() {
        try {
            if (!this.videoView.isPlayStarted) {
                // The flag is set before the listener check, so a start seen with no listener is
                // never reported later; the next call takes the resume path.
                this.videoView.isPlayStarted = true;
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("PubVideoView onVideoAdStartPlay");
                }
                VideoPlayStateListener videoPlayStateListener = this.videoView.playStateListener;
                if (videoPlayStateListener != null) {
                    ((VideoEventListener) videoPlayStateListener).onVideoStart();
                    return;
                }
                return;
            }
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubVideoView onVideoAdResume");
            }
            VideoPlayStateListener videoPlayStateListener = this.videoView.playStateListener;
            if (videoPlayStateListener == null) {
                return;
            }
            VideoEventListener videoEventListener = (VideoEventListener) videoPlayStateListener;
            try {
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("CustomBaseLoadManager onVideoAdResume");
                }
                VideoModel videoModel = videoEventListener.loadManager.videoModel;
                // Without a VideoModel there is nothing to track, so the resume is dropped.
                if (videoModel == null) {
                    return;
                }
                // The nested try blocks report a dispatch failure separately from a failure
                // reading the manager's model.
                try {
                    if (PubLog.debugEnabled) {
                        PubLog.logMessage("AdxEventVideoAction onResumeTrack");
                    }
                    AdxEventVideoAction.dispatchEvent(videoModel, VideoAdEvent.Event.AD_RESUME, "resume");
                } catch (Throwable e) {
                    CrashHandler.reportException(e);
                }
            } catch (Throwable e) {
                CrashHandler.reportException(e);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public final void onVideoLoad() {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubVideoView onVideoLoad=");
            }
            VideoPlayStateListener videoPlayStateListener = this.videoView.playStateListener;
            if (videoPlayStateListener == null) {
                return;
            }
            VideoEventListener videoEventListener = (VideoEventListener) videoPlayStateListener;
            try {
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("CustomBaseLoadManager onVideoLoad");
                }
                VideoModel videoModel = videoEventListener.loadManager.videoModel;
                if (videoModel == null) {
                    return;
                }
                try {
                    if (PubLog.debugEnabled) {
                        PubLog.logMessage("AdxEventVideoAction onCreativeTrack");
                    }
                    AdxEventVideoAction.dispatchEvent(videoModel, VideoAdEvent.Event.AD_CREATIVEVIEW, "cv");
                } catch (Throwable e) {
                    CrashHandler.reportException(e);
                }
            } catch (Throwable e) {
                CrashHandler.reportException(e);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public final void onVideoPause() {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubVideoView onVideoAdPaused");
            }
            VideoPlayStateListener videoPlayStateListener = this.videoView.playStateListener;
            if (videoPlayStateListener == null) {
                return;
            }
            VideoEventListener videoEventListener = (VideoEventListener) videoPlayStateListener;
            try {
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("CustomBaseLoadManager onVideoAdPaused");
                }
                VideoModel videoModel = videoEventListener.loadManager.videoModel;
                if (videoModel == null) {
                    return;
                }
                try {
                    if (PubLog.debugEnabled) {
                        PubLog.logMessage("AdxEventVideoAction onPauseTrack");
                    }
                    AdxEventVideoAction.dispatchEvent(videoModel, VideoAdEvent.Event.AD_PAUSE, "pause");
                } catch (Throwable e) {
                    CrashHandler.reportException(e);
                }
            } catch (Throwable e) {
                CrashHandler.reportException(e);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public final void onAdVideoEvent(VideoAdEvent.Event event) {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubVideoView onAdVideoPlaying");
            }
            VideoPlayStateListener videoPlayStateListener = this.videoView.playStateListener;
            if (videoPlayStateListener != null) {
                VideoEventListener videoEventListener = (VideoEventListener) videoPlayStateListener;
                try {
                    if (PubLog.debugEnabled) {
                        // With debug logging on, a null event throws in name() before dispatch,
                        // and the inner catch reports it.
                        PubLog.logMessage("CustomBaseLoadManager onAdVideoPlaying" + event.name());
                    }
                    AdxEventVideoAction.dispatchQuartileEvent(videoEventListener.loadManager.videoModel, event);
                } catch (Throwable e) {
                    CrashHandler.reportException(e);
                }
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public final void onVideoComplete() {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubVideoView onVideoAdComplete" + this.videoView.hasEndCard);
            }
            VideoPlayStateListener videoPlayStateListener = this.videoView.playStateListener;
            if (videoPlayStateListener != null) {
                ((VideoEventListener) videoPlayStateListener).onVideoComplete();
            }
            // hasEndCard alone decides the companion step, and companionModel is passed unchecked.
            if (this.videoView.hasEndCard) {
                CompanionCreativeModel companionCreativeModel = this.companionModel;
                try {
                    // CompanionCompleteTask runs on the main thread with the view and the
                    // companion model; a posting error is reported on its own.
                    MainThreadPoster.post(new CompanionCompleteTask(this.videoView, companionCreativeModel));
                } catch (Throwable e) {
                    CrashHandler.reportException(e);
                }
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
