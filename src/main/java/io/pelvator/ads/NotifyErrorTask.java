package io.pelvator.ads;

import io.pelvator.ads.ex.PubAdError;

/**
 * Tells a load manager, on the main thread, that its load failed.
 */
public final class NotifyErrorTask implements Runnable {
    public final OpenLoadManager owner;
    public final PubAdError error;

    public NotifyErrorTask(OpenLoadManager owner, PubAdError error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public final void run() {
        try {
            owner.onAdLoadSourceFail(error);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
