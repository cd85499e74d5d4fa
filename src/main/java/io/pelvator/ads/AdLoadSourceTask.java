/*
 * Runnable that hands one loaded ad result to the owner of its handler, so the hand-off can be
 * posted to another thread. Any throwable raised by the owner is reported instead of escaping.
 */
package io.pelvator.ads;

import io.pelvator.ads.base.log.PubLog;

public final class AdLoadSourceTask implements Runnable {
    public final NativeAdResult source;
    public final AdLoadSourceHandler loader;

    public AdLoadSourceTask(AdLoadSourceHandler handler, NativeAdResult result) {
        loader = handler;
        source = result;
    }

    @Override
    public final void run() {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("BaseOpenLoadManager onAdLoadSource " +
                        DateUtil.getDateTime() + " isFinished=" + loader.owner.finished + " this=" + loader.owner);
            }
            loader.owner.onAdLoadSource(source);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
