/*
 * Passes on the first ad-source load result for an OpenLoadManager. The owner's shared finished
 * flag lets only one result through. After that, a fill report is scheduled on the background
 * scheduler and the result is posted to the main thread as an AdLoadSourceTask.
 */
package io.pelvator.ads;

import io.pelvator.ads.base.log.PubLog;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AdLoadSourceHandler {
    public final OpenLoadManager owner;
    public final AdSourceInfo callback;

    public AdLoadSourceHandler(OpenLoadManager owner, AdSourceInfo callback) {
        super();
        this.owner = owner;
        this.callback = callback;
    }

    public final void onAdLoadSource(AdSource adSource, NativeAdResult result) {
        if (PubLog.debugEnabled) {
            PubLog.logMessage("BaseOpenLoadManager onAdLoadSource atomicFinish=" + (owner.finished == null) + " this=" + owner);
        }
        AtomicBoolean finished = owner.finished;
        // compareAndSet lets only the first caller win. Later results are dropped, and so is every
        // result when the owner has no flag.
        if (finished == null || !finished.compareAndSet(false, true)) {
            return;
        }
        AdSourceInfo info = this.callback;
        // If scheduling the fill report fails, the failure is only reported, and the result is
        // still posted below.
        try {
            ThreadPoolHolder manager = ThreadPoolHolder.getInstance();
            AppFillReporter task = new AppFillReporter(adSource, info);
            manager.getScheduler().schedule(task, 0L, TimeUnit.SECONDS);
        } catch (Throwable err) {
            CrashHandler.reportException(err);
        }
        MainThreadPoster.post(new AdLoadSourceTask(this, result));
    }
}
