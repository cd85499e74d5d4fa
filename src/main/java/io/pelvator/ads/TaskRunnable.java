/*
 * Runnable that asks the held BaseAdView to update its learn-more text, reporting any thrown error
 * to CrashHandler instead of letting it escape the thread that runs it.
 */
package io.pelvator.ads;

public final class TaskRunnable implements Runnable {
    public final BaseAdView task;

    public TaskRunnable(BaseAdView adRender) {
        this.task = adRender;
    }

    @Override
    public final void run() {
        try {
            this.task.updateLearnMoreText();
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }
}
