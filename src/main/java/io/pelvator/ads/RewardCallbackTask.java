/*
 * Runnable that delivers a reward to the OpenLoadManager that owns the given AdLoadSourceHandler,
 * reading the owner when it runs. Any exception, including one from a null owner, goes to
 * CrashHandler.
 */
package io.pelvator.ads;

import io.pelvator.ads.base.log.PubLog;

public final class RewardCallbackTask implements Runnable {
    public final AdLoadSourceHandler sourceLoader;

    public RewardCallbackTask(AdLoadSourceHandler adLoadSourceHandler) {
        this.sourceLoader = adLoadSourceHandler;
    }

    @Override
    public final void run() {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("OpenLoadManager onAdReward ");
            }
            AdLoadSourceHandler adLoadSourceHandler = this.sourceLoader;
            OpenLoadManager baseOpenLoadManager = adLoadSourceHandler.owner;
            baseOpenLoadManager.onAdLoadSourceReward();
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }
}
