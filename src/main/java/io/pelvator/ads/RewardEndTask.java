package io.pelvator.ads;

/**
 * The last step of the reward view's teardown: it stops telling the reward listener.
 */
public final class RewardEndTask implements Runnable {
    public final RewardVideoView view;

    public RewardEndTask(RewardVideoView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.rewardListener = null;
    }
}
