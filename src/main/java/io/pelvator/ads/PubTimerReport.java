/*
 * Singleton that owns one scheduled executor for ReportUploadTask. The instance is created lazily
 * with double-checked locking on the volatile field, and setTimerEnabled starts or stops the
 * periodic upload.
 */
package io.pelvator.ads;

import io.pelvator.ads.base.log.PubLog;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class PubTimerReport {

    public static volatile PubTimerReport instance;

    public volatile ScheduledThreadPoolExecutor timerExecutor;


    public static PubTimerReport getInstance() {
        if (instance == null) {
            synchronized (PubTimerReport.class) {
                if (instance == null) {
                    instance = new PubTimerReport();
                }
            }
        }
        return instance;
    }


    /**
     * Passing true shuts down and clears a running executor. Passing false starts a new
     * single-thread executor that runs ReportUploadTask immediately and then every 15 seconds, but
     * only when none is running, so repeated false calls never stack timers. shutdown lets a
     * running upload finish but cancels the periodic schedule.
     */
    public final synchronized void setTimerEnabled(boolean isEnabled) {
        try {
            if (isEnabled) {
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("PubTimerReport destroyTimer");
                }
                if (timerExecutor != null && !timerExecutor.isShutdown()) {
                    timerExecutor.shutdown();
                    timerExecutor = null;
                }
            } else {
                if (timerExecutor == null || timerExecutor.isShutdown()) {
                    if (PubLog.debugEnabled) {
                        PubLog.logMessage("PubTimerReport strat");
                    }
                    timerExecutor = new ScheduledThreadPoolExecutor(1);
                    timerExecutor.scheduleAtFixedRate(new ReportUploadTask(), 0, 15, TimeUnit.SECONDS);
                }
            }

        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }


}
