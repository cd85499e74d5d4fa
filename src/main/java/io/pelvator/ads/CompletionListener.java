package io.pelvator.ads;

import android.media.MediaPlayer;

/**
 * The video played to its end: it is marked complete (a new exposure does not restart it), the
 * progress timer stops and the ad hears it.
 */
public final class CompletionListener implements MediaPlayer.OnCompletionListener {
    public final BaseVideoView videoView;

    public CompletionListener(BaseVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        try {
            videoView.isCompletion = true;
            videoView.cancelUpdateTimer();
            if (videoView.adListener != null) {
                videoView.adListener.onVideoComplete();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
