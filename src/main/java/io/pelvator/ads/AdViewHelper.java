/*
 * Static helpers shared by the ad views. They show or hide a volume control for a media view,
 * start or stop playback of a PubVideoView, and choose a value at random from a config's adModel
 * list. Every helper catches Throwable and passes it to CrashHandler, so a failure never reaches
 * the caller.
 */
package io.pelvator.ads;

import android.view.View;
import android.widget.FrameLayout;

import io.pelvator.ads.base.log.PubLog;

import java.util.List;
import java.util.Random;

public abstract class AdViewHelper {

    /**
     * 处理音量控制布局
     */
    public static void bindVolumeLayout(View mediaView, FrameLayout volumeLayout) {
        try {
            // Only a PubVideoView gets the volume layout; for any other media view the layout is
            // hidden so it shows no dead control. A null volumeLayout is skipped in both branches.
            if (mediaView instanceof PubVideoView) {
                if (volumeLayout != null) {
                    volumeLayout.setVisibility(View.VISIBLE);
                    ((PubVideoView) mediaView).setVolumeViewLayout(volumeLayout);
                }
            } else {
                if (volumeLayout != null) {
                    volumeLayout.setVisibility(View.GONE);
                }
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    public static void setVideoPlaying(View mediaView, boolean isPlaying) {
        try {
            if (mediaView instanceof PubVideoView) {
                // A media view that is not a PubVideoView is ignored. A PubVideoView whose
                // videoViewBase is still null is also a no-op, so calling this before the player
                // exists does nothing.
                if (isPlaying) {
                    PubVideoView videoView = (PubVideoView) mediaView;
                    try {
                        if (PubLog.debugEnabled) {
                            PubLog.logMessage("PubVideoView  startVideo");
                        }
                        if (videoView.videoViewBase != null) {
                            videoView.videoViewBase.startExposureVideo();
                        }
                    } catch (Throwable throwable) {
                        CrashHandler.reportException(throwable);
                    }
                } else {
                    PubVideoView videoView = (PubVideoView) mediaView;
                    try {
                        if (PubLog.debugEnabled) {
                            PubLog.logMessage("PubVideoView  stopVideo ");
                        }
                        if (videoView.videoViewBase != null) {
                            videoView.videoViewBase.stopVideo();
                        }
                    } catch (Throwable throwable) {
                        CrashHandler.reportException(throwable);
                    }
                }
            }

        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
    }

    /**
     * Returns 1 when adModel is null or empty, or when anything throws. A failed Integer cast is
     * one example; another is a null platData. With one entry, that entry is returned without
     * using Random.
     */
    public static int pickRandomValue(CustomPlatData platData) {
        try {
            List adModel = platData.adModel;
            if (adModel == null || adModel.isEmpty()) {
                return 1;
            } else {
                if (adModel.size() == 1) {
                    return (Integer) adModel.get(0);
                }
                // nextInt(size) gives an index from 0 to size-1, so each entry has an equal
                // chance. For example, with [2, 5, 7] each value comes back about one time in
                // three.
                Random random = new Random();
                int randomIndex = random.nextInt(adModel.size());
                return (Integer) adModel.get(randomIndex);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

        return 1;
    }
}
