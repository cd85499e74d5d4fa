package io.pelvator.ads;

/**
 * A play request waiting for the surface: the video view to start once it is ready.
 */
public final class PendingPlay {
    public final BaseVideoView videoView;

    public PendingPlay(BaseVideoView baseVideoView) {
        this.videoView = baseVideoView;
    }
}
