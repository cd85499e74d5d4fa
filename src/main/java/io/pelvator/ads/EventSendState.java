package io.pelvator.ads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the queued SDK events one task at a time. idle is true while stored events wait to be
 * sent; the ADX uploader keeps the 15-s timer running until both queues are empty.
 */
public abstract class EventSendState {
    public static volatile boolean idle;
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** Sends a batch of the events of the type: 6 the ones sent at once, 9 all of them. */
    public static void uploadAll(int what) {
        try {
            executor.execute(new EventSendTask(what));
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
