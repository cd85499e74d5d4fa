/*
 * Forwards view visibility events to a reward video view's listener: a display becomes an
 * impression and the first visible moment becomes a shown event. A null listener is skipped and
 * any throwable is reported.
 */
package io.pelvator.ads;

public final class InterstitialEventForwarder implements ViewEventListener {
    public final RewardVideoView owner;

    public InterstitialEventForwarder(RewardVideoView view) {
        owner = view;
    }

    @Override
    public final void onAdDisplayed() {
        try {
            if (owner.rewardListener != null) {
                owner.rewardListener.onImpression();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public final void onAdFirstVisible() {
        try {
            if (owner.rewardListener != null) {
                owner.rewardListener.onShown();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
