package io.pelvator.ads;

/**
 * Tells the load's owner, on the main thread, that its ad was clicked.
 */
public final class AdClickTask implements Runnable {
    public final AdLoadSourceHandler loadManager;

    public AdClickTask(AdLoadSourceHandler loadManager) {
        this.loadManager = loadManager;
    }

    @Override
    public final void run() {
        try {
            loadManager.owner.onAdLoadSourceClick();
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
