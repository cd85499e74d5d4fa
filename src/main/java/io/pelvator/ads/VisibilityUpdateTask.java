/*
 * Runnable for a RewardVideoView that passes its two integers as decimal strings to the reward
 * listener's onPlayError, then hides the timer view and shows the close button. Each step is
 * skipped when its target is null, so for example w=320 and h=240 arrive as "320" and "240".
 */
package io.pelvator.ads;

import android.view.View;

/**
 * 通知播放结束，并更新 UI 视图可见性：隐藏计时视图，展示关闭按钮
 */
public final class VisibilityUpdateTask implements Runnable {
    public final RewardVideoView owner;
    public final int width;
    public final int height;

    public VisibilityUpdateTask(RewardVideoView owner, int w, int h) {
        this.owner = owner;
        this.width = w;
        this.height = h;
    }

    @Override
    public final void run() {
        try {
            if (owner.rewardListener != null) {
                owner.rewardListener.onPlayError(String.valueOf(width), String.valueOf(height));
            }
            if (owner.timeView != null) {
                owner.timeView.setVisibility(View.GONE);
            }
            if (owner.closeButton != null) {
                owner.closeButton.setVisibility(View.VISIBLE);
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }
}
