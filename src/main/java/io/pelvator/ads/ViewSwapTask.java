/*
 * Runnable that hides the timer view and shows the close button of a RewardVideoView, skipping
 * either view if it is null. Because it changes view visibility, it has to run on the UI thread.
 */
package io.pelvator.ads;

import android.view.View;

public final class ViewSwapTask implements Runnable {
    public final RewardVideoView views;

    public ViewSwapTask(RewardVideoView rewardVideoView) {
        this.views = rewardVideoView;
    }

    @Override
    public final void run() {
        try {
            View view = this.views.timeView;
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            View view2 = this.views.closeButton;
            if (view2 != null) {
                view2.setVisibility(View.VISIBLE);
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }
}
