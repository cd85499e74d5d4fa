package io.pelvator.ads;

/**
 * Shows the seconds left until the reward on the reward view's countdown.
 */
public final class ProgressUpdateTask implements Runnable {
    public final RewardVideoView view;
    public final int remaining;

    public ProgressUpdateTask(RewardVideoView view, int remaining) {
        this.view = view;
        this.remaining = remaining;
    }

    @Override
    public final void run() {
        try {
            if (view.timeView != null) {
                view.timeView.setVideoTim(remaining);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
