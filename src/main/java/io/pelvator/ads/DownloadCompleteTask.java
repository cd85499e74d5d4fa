/*
 * Runnable that applies a finished video download to its video view. It shows the container, hands
 * the file path to the player, hides the loading indicator and then signals readiness.
 */
package io.pelvator.ads;

import android.view.View;

import io.pelvator.ads.base.log.PubLog;

public final class DownloadCompleteTask implements Runnable {
    public final VideoDownloadCallback downloadCallback;
    public final String videoPath;

    public DownloadCompleteTask(VideoDownloadCallback videoDownloadCallback, String string) {
        this.downloadCallback = videoDownloadCallback;
        this.videoPath = string;
    }

    @Override
    public final void run() {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubVideoView  downloadComplete (null != pub_ad_video_container) "
                        + (this.downloadCallback.videoView.container != null));
            }

            // The path and the loading state are applied only when a container exists. The
            // readiness callback below still runs when there is no container.
            View container = this.downloadCallback.videoView.container;
            if (container != null) {
                container.setVisibility(View.VISIBLE);
                // The player may not exist yet. In that case the path is dropped, but loading is
                // still hidden.
                if (this.downloadCallback.videoView.videoViewBase != null) {
                    this.downloadCallback.videoView.videoViewBase.setVideoPath(this.videoPath);
                }

                this.downloadCallback.videoView.setLoadingVisible(false);
            }

            // readyCallback is declared with a wider type and is cast here. A different type would
            // throw and go to CrashHandler.
            if (this.downloadCallback.videoView.readyCallback != null) {
                ((VideoReadyCallback) this.downloadCallback.videoView.readyCallback).onVideoReady();
            }
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }

    }
}
