/*
 * Runnable that delivers a play error to the owning handler's owner through
 * onAdLoadSourcePlayError, logging the full error info first when debug logging is on. Any
 * exception, such as a missing owner, is reported instead of thrown.
 */
package io.pelvator.ads;

import io.pelvator.ads.base.log.PubLog;
import io.pelvator.ads.ex.PubAdError;

public final class PlayErrorCallbackTask implements Runnable{
    public final AdLoadSourceHandler owner;
    public final PubAdError error;

    public PlayErrorCallbackTask(AdLoadSourceHandler owner, PubAdError error) {
        this.owner = owner;
        this.error = error;

    }

    @Override
    public final void run() {
        try {
        if (PubLog.debugEnabled) {
            PubLog.logMessage("BaseOpenLoadManager onAdPlayError " + error.getFullErrorInfo());
        }
        owner.owner.onAdLoadSourcePlayError(error);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
