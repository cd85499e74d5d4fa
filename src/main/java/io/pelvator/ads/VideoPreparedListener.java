/*
 * Handles MediaPlayer's prepared event for a BaseVideoView. It marks the view prepared, sizes its
 * texture view to the video, hides the progress icon, sends onVideoLoad once and starts playback.
 */
package io.pelvator.ads;

import android.media.MediaPlayer;

import io.pelvator.ads.base.log.PubLog;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final BaseVideoView videoView;

    public VideoPreparedListener(BaseVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        try {
            // Set before the destroyed check, so a view destroyed during preparation still records
            // that preparation finished.
            videoView.isOnPrepared = true;
            if (PubLog.debugEnabled){
                PubLog.logMessage("PubVideoViewBaseUtil onPrepared ready null!=mSurfaceView =" + (null != videoView.textureView));
            }
            if (videoView.isDestroyed) {
                return;
            }
            videoView.videoWidth = mediaPlayer.getVideoWidth();
            videoView.videoHeight = mediaPlayer.getVideoHeight();
            // The texture view gets the video's dimensions and a new layout pass so it can be
            // measured against the real video size.
            if (null != videoView.textureView) {
                videoView.textureView.setVideoDimension(videoView.videoWidth, videoView.videoHeight);
                videoView.textureView.requestLayout();
            }
            VideoViewAdapter customPlayerAdapter =
                    (VideoViewAdapter) videoView.statusController;
            if (null != customPlayerAdapter) {
                customPlayerAdapter.setProgressIconVisible(false);
            }

            // isStarted guards onVideoLoad, so a second prepare on the same view does not report
            // the load again.
            if (null != videoView.adListener && !videoView.isStarted) {
                ((VideoPlaybackListener) videoView.adListener).onVideoLoad();
                videoView.isStarted = true;
            }

            videoView.startPlayVideo();


        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }

    }
}
