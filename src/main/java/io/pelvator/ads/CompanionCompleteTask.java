package io.pelvator.ads;

import io.pelvator.ads.api.vast.CompanionCreativeModel;

/**
 * After the video completes: the end card is shown with its creative and its impression tracked.
 */
public final class CompanionCompleteTask implements Runnable {
    public final PubVideoView videoView;
    public final CompanionCreativeModel model;

    public CompanionCompleteTask(PubVideoView videoView, CompanionCreativeModel model) {
        this.videoView = videoView;
        this.model = model;
    }

    @Override
    public final void run() {
        try {
            if (videoView.companionView != null) {
                videoView.companionView.setData(model);
                videoView.companionView.trackImpression(videoView.customEndCardListener);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
