/*
 * Video view that attaches a VideoInfoListener to the current MediaPlayer when the base class asks
 * for extra listeners. If no player exists yet, nothing is attached. Exceptions are sent to
 * CrashHandler.
 */
package io.pelvator.ads;

import android.content.Context;
import android.media.MediaPlayer;

public final class VideoPlayerView extends BaseVideoView {

    public boolean videoEnded;


    public VideoPlayerView(Context context) {
        super(context);
    }

    @Override
    public final void bindExtraListeners() {

        try {
            MediaPlayer mediaPlayer = this.mediaPlayer;
            if (mediaPlayer != null) {
                mediaPlayer.setOnInfoListener(new VideoInfoListener(VideoPlayerView.this));
            }


        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

}
