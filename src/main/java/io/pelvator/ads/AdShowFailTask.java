package io.pelvator.ads;

import io.pelvator.ads.ex.PubAdError;

/**
 * Tells the load's owner, on the main thread, that its ad could not be shown.
 */
public final class AdShowFailTask implements Runnable {
    public final AdLoadSourceHandler loadManager;
    public final PubAdError error;

    public AdShowFailTask(AdLoadSourceHandler loadManager, PubAdError error) {
        this.loadManager = loadManager;
        this.error = error;
    }

    @Override
    public final void run() {
        try {
            loadManager.owner.onAdLoadSourceShowFailed(error);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
