/*
 * One-shot click handler for a RewardVideoView. While the view's clickable flag is set, a tap
 * forwards the view's deeplink and ldpUrl to the reward listener and then clears the flag, so
 * later taps do nothing until the flag is set again.
 */
package io.pelvator.ads;

import android.view.View;

/**
 * 激励视频关闭点击事件
 */
public final class ClickListener implements View.OnClickListener {
    public final RewardVideoView owner;

    public ClickListener(RewardVideoView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        try {
            if (this.owner.clickable) {
                if (this.owner.rewardListener != null) {
                    RewardShowListener rewardShowListener = this.owner.rewardListener;
                    RewardVideoView callbackfailActionBarView = this.owner;
                    rewardShowListener.onClick(callbackfailActionBarView.deeplink, callbackfailActionBarView.ldpUrl);
                }
                // The flag is cleared even when no listener is attached; if the listener throws,
                // this line is skipped and the flag stays set.
                this.owner.clickable = false;
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }
}
