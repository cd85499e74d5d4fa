package io.pelvator.ads.api.reward;

import io.pelvator.ads.RewardShowListener;
import io.pelvator.ads.CrashHandler;

/**
 * Forwards playback events from the ad view to RewardVideoActivity.callback. The field is read on
 * every event, so events go to whichever listener the latest launch stored.
 */
public final class RewardVideoAdapter implements RewardShowListener {
    /**
     * Strong reference, used only by closeActivity() to finish the hosting activity.
     */
    public final RewardVideoActivity activity;

    public RewardVideoAdapter(RewardVideoActivity activity) {
        this.activity = activity;
    }

    @Override // io.pelvator.ads.RewardShowListener
    public final void notifyShown() {
        try {
            // Skipped when no listener is set. A throwing listener is reported and never
            // propagates into the ad view.
            if (RewardVideoActivity.callback != null) {
                RewardVideoActivity.callback.onLoaded();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override // io.pelvator.ads.RewardShowListener
    public final void notifyClicked(String groupId, String data) {
        try {
            if (RewardVideoActivity.callback != null) {
                RewardVideoActivity.callback.onTrackEvent(groupId, data);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override // io.pelvator.ads.RewardShowListener
    public final void notifyRewarded() {
        try {
            if (RewardVideoActivity.callback != null) {
                RewardVideoActivity.callback.onClose();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override // io.pelvator.ads.RewardShowListener
    public final void notifyPlayed() {
        try {
            if (RewardVideoActivity.callback != null) {
                RewardVideoActivity.callback.onClick();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override // io.pelvator.ads.RewardShowListener
    public final void notifyPaused() {
        try {
            if (RewardVideoActivity.callback != null) {
                RewardVideoActivity.callback.onComplete();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override // io.pelvator.ads.RewardShowListener
    public final void notifyCompleted() {
        try {
            if (RewardVideoActivity.callback != null) {
                RewardVideoActivity.callback.onDismiss();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override // io.pelvator.ads.RewardShowListener
    public final void notifyFailed(String eventName, String eventValue) {
        try {
            if (RewardVideoActivity.callback != null) {
                RewardVideoActivity.callback.onEvent(eventName, eventValue);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override // io.pelvator.ads.RewardShowListener
    public final void closeActivity() {
        // Unlike the other callbacks, this one is not wrapped in a try block.
        this.activity.finish();
    }

    @Override // io.pelvator.ads.RewardShowListener
    public final void notifyLoadFailed(String errorCode, String errorMessage) {
        try {
            if (RewardVideoActivity.callback != null) {
                RewardVideoActivity.callback.onError(errorCode, errorMessage);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
