/*
 * Runs each AdxEventUploadTask on one lazily created single-thread executor, so uploads queued on
 * it run one at a time; needsRetry is the flag those tasks update.
 */
package io.pelvator.ads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AdxThreadPool {

    public static volatile boolean needsRetry = true;
    public static ExecutorService executor;

    public static void startUpload() {
        try {
            ExecutorService executorService;

            synchronized (AdxThreadPool.class) {
                // A missing or shut-down executor is replaced under the class lock, and the task
                // is submitted outside it. A submission that throws sets needsRetry.
                if (executor == null || executor.isShutdown()) {
                    executor = Executors.newSingleThreadExecutor();

                }
                executorService = executor;
            }
            executorService.execute(new AdxEventUploadTask());
        } catch (Throwable e) {
            needsRetry = true;
            CrashHandler.reportException(e);
        }
    }
}
