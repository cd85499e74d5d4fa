/*
 * Stores the decoded video's width and height on the video view and, when a texture view exists,
 * passes them to it and requests a new layout so it is measured to that size; any exception goes
 * to the crash handler.
 */
package io.pelvator.ads;

import android.media.MediaPlayer;

/**
 * The video's size is known: the texture view is measured to it.
 */
public final class VideoSizeChangedListener implements MediaPlayer.OnVideoSizeChangedListener {
    public final BaseVideoView videoView;

    public VideoSizeChangedListener(BaseVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        try {
            videoView.videoWidth = width;
            videoView.videoHeight = height;
            if (videoView.textureView != null) {
                videoView.textureView.setVideoDimension(width, height);
                videoView.textureView.requestLayout();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
