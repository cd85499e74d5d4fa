/*
 * Runnable, posted through MainThreadPoster by AdSourceEventReporter.onAdImpression, that logs in
 * debug mode and tells the load handler's owner about the impression, passing any Throwable to
 * CrashHandler.
 */
package io.pelvator.ads;

import io.pelvator.ads.base.log.PubLog;

public final class AdImpressionTask implements Runnable {

    public final AdLoadSourceHandler loadManager;

    public AdImpressionTask(AdLoadSourceHandler loadManager) {
        this.loadManager = loadManager;
    }

    @Override
    public final void run() {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("BaseOpenLoadManager onAdImpression ");
            }
            loadManager.owner.onAdLoadSourceImpression();
        } catch (Throwable ex) {
            CrashHandler.reportException(ex);
        }

    }
}
