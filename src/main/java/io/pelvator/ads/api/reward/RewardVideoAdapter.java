package io.pelvator.ads.api.reward;

import io.pelvator.ads.RewardShowListener;
import io.pelvator.ads.CrashHandler;

/**
 * Forwards playback events from the ad view to RewardVideoActivity.callback. The field is read on
 * every event, so events go to whichever listener the latest launch stored.
 */
public final class RewardVideoAdapter implements RewardShowListener {
    /**
     * Strong reference, used only by onShow() to finish the hosting activity.
     */
    public final RewardVideoActivity activity;

    public RewardVideoAdapter(RewardVideoActivity activity) {
        this.activity = activity;
    }

    @Override // io.pelvator.ads.RewardShowListener
    public final void onLoaded() {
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
    public final void onTrackEvent(String groupId, String data) {
        try {
            if (RewardVideoActivity.callback != null) {
                RewardVideoActivity.callback.onTrackEvent(groupId, data);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override // io.pelvator.ads.RewardShowListener
    public final void onClose() {
        try {
            if (RewardVideoActivity.callback != null) {
                RewardVideoActivity.callback.onClose();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override // io.pelvator.ads.RewardShowListener
    public final void onClick() {
        try {
            if (RewardVideoActivity.callback != null) {
                RewardVideoActivity.callback.onClick();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override // io.pelvator.ads.RewardShowListener
    public final void onComplete() {
        try {
            if (RewardVideoActivity.callback != null) {
                RewardVideoActivity.callback.onComplete();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override // io.pelvator.ads.RewardShowListener
    public final void onDismiss() {
        try {
            if (RewardVideoActivity.callback != null) {
                RewardVideoActivity.callback.onDismiss();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override // io.pelvator.ads.RewardShowListener
    public final void onEvent(String eventName, String eventValue) {
        try {
            if (RewardVideoActivity.callback != null) {
                RewardVideoActivity.callback.onEvent(eventName, eventValue);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override // io.pelvator.ads.RewardShowListener
    public final void onShow() {
        // Unlike the other callbacks, this one is not wrapped in a try block.
        this.activity.finish();
    }

    @Override // io.pelvator.ads.RewardShowListener
    public final void onError(String errorCode, String errorMessage) {
        try {
            if (RewardVideoActivity.callback != null) {
                RewardVideoActivity.callback.onError(errorCode, errorMessage);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
