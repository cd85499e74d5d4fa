package io.pelvator.ads;

public final class FinishCallbackAdapter implements AdCallback {

    public final RewardVideoView owner;

    public FinishCallbackAdapter(RewardVideoView owner) {
        this.owner = owner;
    }

    /**
     * On success, passes the view's reward name and count to the reward listener, if one is set.
     * Failure does nothing.
     */
    @Override
    public final void onSuccess() {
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
    public final void onFailure(String str) {
    }
}
