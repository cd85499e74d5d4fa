package io.pelvator.ads;

import android.media.MediaPlayer;

/**
 * A playback error: the progress timer stops and the ad hears the player's codes.
 */
public final class ErrorListener implements MediaPlayer.OnErrorListener {
    public final BaseVideoView videoView;

    public ErrorListener(BaseVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        try {
            videoView.cancelUpdateTimer();
            if (videoView.adListener != null) {
                videoView.adListener.onVideoError(what, extra);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
        return true;
    }
}
