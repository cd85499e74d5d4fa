/*
 * Fires when an OpenLoadManager's load runs out of time. If the load has not finished, it either
 * sets the current AdLoadManager's resultFlag and asks it to check for a result callback, or
 * reports LOAD_AD_TIMEOUT. It then cancels the manager's scheduled work.
 */
package io.pelvator.ads;

import io.pelvator.ads.base.log.PubLog;
import io.pelvator.ads.ex.PubAdError;

// Runnable class for handling timeout
public final class LoadTimeoutTask implements Runnable {
    public final OpenLoadManager loadManager;

    public LoadTimeoutTask(OpenLoadManager baseOpenLoadManager) {
        loadManager = baseOpenLoadManager;
    }

    @Override
    public final void run() {
        try {
            // A null finished flag skips both paths, and only cancelScheduled runs.
            if (null != loadManager.finished && !loadManager.finished.get()) {
                if (PubLog.debugEnabled){
                    PubLog.logMessage("BaseOpenLoadManager loadDefaultTimeOver end=" + DateUtil.getDateTime()
                            + " (null != loadAdSource)=" + (null != loadManager.adLoader)
                            + " isFinished=" + loadManager.finished);
                }

                // With a loader in progress, the timeout is handed to its AdLoadManager instead of
                // failing outright; without one, the error is raised directly through notifyError.
                if (null != loadManager.adLoader) {
                    try {
                        AdLoadManager adLoadManager = loadManager.adLoader.loadManager;
                        if (null != adLoadManager) {
                            try {
                                adLoadManager.resultFlag = true;
                                adLoadManager.checkResultCallback();
                            } catch (Throwable throwable) {
                                CrashHandler.reportException(throwable);
                            }

                        }
                    } catch (Throwable throwable) {
                        CrashHandler.reportException(throwable);
                    }
                } else {
                    loadManager.notifyError(new PubAdError(AdBaseError.LOAD_AD_TIMEOUT), null);
                }
            }
            // Runs whether or not the load had finished, so a timeout firing after completion
            // still clears the scheduled work.
            loadManager.cancelScheduled();
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
    }
}
