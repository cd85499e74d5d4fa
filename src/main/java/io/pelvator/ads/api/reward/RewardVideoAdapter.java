/*
 * Bridges events from the RewardVideoView shown by RewardVideoActivity to the listener stored in
 * RewardVideoActivity.callback. Each forwarding method reads that static field at call time and
 * does nothing when it is null. Any throwable goes to CrashHandler. onClosed works differently: it
 * finishes the hosting activity, whose onDestroy then reports onClosed to the listener.
 */
package io.pelvator.ads.api.reward;

import io.pelvator.ads.RewardShowListener;
import io.pelvator.ads.CrashHandler;

public final class RewardVideoAdapter implements RewardShowListener {
    /**
     * Strong reference, used only by onClosed() to finish the hosting activity.
     */
    public final RewardVideoActivity activity;

    /**
     * A new adapter is created in each onCreate, bound to the activity being shown.
     */
    public RewardVideoAdapter(RewardVideoActivity activity) {
        this.activity = activity;
    }

    @Override // io.pelvator.ads.RewardShowListener
    public final void onShown() {
        try {
            // Because the static is read at call time, events go to whichever listener the latest
            // launch stored.
            if (RewardVideoActivity.callback != null) {
                RewardVideoActivity.callback.onShown();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override // io.pelvator.ads.RewardShowListener
    public final void onClick(String deeplink, String ldpUrl) {
        try {
            if (RewardVideoActivity.callback != null) {
                RewardVideoActivity.callback.onClick(deeplink, ldpUrl);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override // io.pelvator.ads.RewardShowListener
    public final void onImpression() {
        try {
            if (RewardVideoActivity.callback != null) {
                RewardVideoActivity.callback.onImpression();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override // io.pelvator.ads.RewardShowListener
    public final void onVideoStart() {
        try {
            if (RewardVideoActivity.callback != null) {
                RewardVideoActivity.callback.onVideoStart();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override // io.pelvator.ads.RewardShowListener
    public final void onReward() {
        try {
            if (RewardVideoActivity.callback != null) {
                RewardVideoActivity.callback.onReward();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override // io.pelvator.ads.RewardShowListener
    public final void onVideoEnd() {
        try {
            if (RewardVideoActivity.callback != null) {
                RewardVideoActivity.callback.onVideoEnd();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override // io.pelvator.ads.RewardShowListener
    public final void onPlayError(String eventName, String eventValue) {
        try {
            if (RewardVideoActivity.callback != null) {
                RewardVideoActivity.callback.onPlayError(eventName, eventValue);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override // io.pelvator.ads.RewardShowListener
    public final void onClosed() {
        // Does not call the listener directly; the close reaches it through
        // RewardVideoActivity.onDestroy. Unlike the other methods there is no try/catch here, so
        // an exception from finish reaches the caller.
        this.activity.finish();
    }

    @Override // io.pelvator.ads.RewardShowListener
    public final void onShowFailed(String errorCode, String errorMessage) {
        try {
            if (RewardVideoActivity.callback != null) {
                RewardVideoActivity.callback.onShowFailed(errorCode, errorMessage);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
