/*
 * Reacts to mute changes on a PubVideoView. When the host has a playStateListener, it sends an
 * AD_MUTE or AD_UNMUTE tracking event for the load manager's VideoModel through
 * AdxEventVideoAction. It then passes the mute flag to host.videoViewBase.setClosedVolumePlay. The
 * player is updated even when there is no listener or no video model. The nested try blocks keep
 * tracking failures from blocking the player update.
 */
package io.pelvator.ads;

import io.pelvator.ads.api.vast.VideoAdEvent;
import io.pelvator.ads.api.vast.VideoModel;
import io.pelvator.ads.base.log.PubLog;

public final class VolumeChangeListener implements EventMarker {
    public final PubVideoView host;

    public VolumeChangeListener(PubVideoView host) {
        this.host = host;
    }

    public final void onVolumeChanged(boolean noVolume) {
        try {
            // playStateListener must be a VideoEventListener. The cast sits outside the inner try,
            // so a wrong type jumps to the outer catch and skips the player update.
            if (null != host.playStateListener) {
                // A true noVolume dispatches AD_MUTE with "mute"; false dispatches AD_UNMUTE with
                // "unmute".
                if (noVolume) {
                    VideoEventListener stateCallback = (VideoEventListener) host.playStateListener;
                    try {
                        if (PubLog.debugEnabled) {
                            PubLog.logMessage("CustomBaseLoadManager onNoVolume");
                        }
                        // A null loadManager throws inside the inner try. That exception is
                        // reported, and the player update still runs.
                        VideoModel videoModel = stateCallback.loadManager.videoModel;
                        // Without a video model no tracking event is sent, but the volume change
                        // still reaches the player.
                        if (null != videoModel) {
                            try {
                                if (PubLog.debugEnabled) {
                                    PubLog.logMessage("AdxEventVideoAction onMuteTrack");
                                }
                                AdxEventVideoAction.dispatchEvent(videoModel, VideoAdEvent.Event.AD_MUTE, "mute");
                            } catch (Throwable e) {
                                CrashHandler.reportException(e);
                            }
                        }
                    } catch (Throwable e) {
                        CrashHandler.reportException(e);
                    }
                } else {
                    VideoEventListener stateCallback = (VideoEventListener) host.playStateListener;
                    try {
                        if (PubLog.debugEnabled) {
                            PubLog.logMessage("CustomBaseLoadManager onHaveVolume");
                        }
                        // This mirrors the mute branch: a missing load manager or video model
                        // skips only the tracking.
                        VideoModel videoModel = stateCallback.loadManager.videoModel;
                        if (null != videoModel) {
                            try {
                                if (PubLog.debugEnabled) {
                                    PubLog.logMessage("AdxEventVideoAction onUnMuteTrack");
                                }
                                AdxEventVideoAction.dispatchEvent(videoModel, VideoAdEvent.Event.AD_UNMUTE, "unmute");
                            } catch (Throwable e) {
                                CrashHandler.reportException(e);
                            }
                        }
                    } catch (Throwable e) {
                        CrashHandler.reportException(e);
                    }
                }
            }
            if (null != host.videoViewBase) {
                // This runs after tracking, whatever its outcome, unless the listener cast has
                // already failed.
                host.videoViewBase.setClosedVolumePlay(noVolume);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
