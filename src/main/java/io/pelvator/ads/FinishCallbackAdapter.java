package io.pelvator.ads;

public final class FinishCallbackAdapter implements AdCallback {

    public final RewardVideoView owner;

    public FinishCallbackAdapter(RewardVideoView owner) {
        this.owner = owner;
    }

    /**
     * On a click, passes the view's deeplink and landing URL to the reward listener, if one is set.
     * A link click does nothing.
     */
    @Override
    public final void onClick() {
        try {
            RewardVideoView view = owner;
            RewardShowListener listener = view.rewardListener;
            if (listener != null) {
                listener.onClick(view.deeplink, view.ldpUrl);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public final void onUrlClick(String str) {
    }
}
