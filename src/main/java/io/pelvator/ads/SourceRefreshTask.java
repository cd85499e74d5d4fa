/*
 * Runnable that resumes playback through the owner's video view, doing nothing when no media
 * player exists.
 */
package io.pelvator.ads;

public final class SourceRefreshTask  implements Runnable {
    public final VideoSeekListener owner;

    public SourceRefreshTask(VideoSeekListener videoseeklistener) {
        owner = videoseeklistener;
    }

    @Override
    public final void run() {
        if (owner.videoView.mediaPlayer != null)
            owner.videoView.mediaPlayerStart();
    }
}
