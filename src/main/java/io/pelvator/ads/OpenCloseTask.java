/*
 * Runnable that reports an ad close to the owner of an AdLoadSourceHandler; for a BannerAdSource
 * owner this notifies its listener and then destroys it.
 */
package io.pelvator.ads;

import io.pelvator.ads.base.log.PubLog;

public final class OpenCloseTask implements Runnable {
    public final AdLoadSourceHandler loadManager;

    public OpenCloseTask(AdLoadSourceHandler loadManager) {
        this.loadManager = loadManager;
    }

    @Override
    public final void run() {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("BaseOpenLoadManager onAdClosed ");
            }

            this.loadManager.owner.onAdLoadSourceClosed();
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }
}
