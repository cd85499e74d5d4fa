/*
 * Listens for finished seeks on a BaseVideoView and posts SourceRefreshTask to the main thread
 * unless the view is destroyed or playback has completed.
 */
package io.pelvator.ads;

import android.media.MediaPlayer;

import io.pelvator.ads.base.log.PubLog;

public final class VideoSeekListener implements MediaPlayer.OnSeekCompleteListener {


    public final BaseVideoView videoView;

    public VideoSeekListener(BaseVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public final void onSeekComplete(MediaPlayer mediaPlayer) {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubVideoViewBaseUtil onSeekComplete isDestroy=" + videoView.isDestroyed+" isCompletion="+ videoView.isCompletion);
            }
            // A seek that finishes after destroy or completion posts nothing, so no refresh runs
            // on a finished view.
            if (!videoView.isDestroyed && !videoView.isCompletion) {
                MainThreadPoster.post(new SourceRefreshTask(this));
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }

    }

}
