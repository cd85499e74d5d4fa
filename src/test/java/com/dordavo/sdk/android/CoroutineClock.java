package com.dordavo.sdk.android;

import java.util.concurrent.locks.LockSupport;
import kotlinx.coroutines.AbstractTimeSource;
import kotlinx.coroutines.AbstractTimeSourceKt;

/**
 * The clock of kotlinx's delays (the SDK's timers on its IO scope), moved forward by the tests and
 * the start as Robolectric's clock moves the main looper.
 */
public final class CoroutineClock extends AbstractTimeSource {
    private static final CoroutineClock INSTANCE = new CoroutineClock();
    private volatile long offsetNanos;

    public static void install() {
        AbstractTimeSourceKt.mockTimeSource(INSTANCE);
        // wakes the delay thread, which may be parked on the real clock
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("kotlinx.coroutines.DefaultExecutor")) LockSupport.unpark(thread);
        }
    }

    /** Moves the clock a second at a time, giving the timers that fall due 20 ms to run. */
    public static void advance(long millis) throws InterruptedException {
        for (long done = 0; done < millis; done += 1000) {
            INSTANCE.offsetNanos += Math.min(1000, millis - done) * 1_000_000L;
            Thread.sleep(20);
        }
    }

    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public long nanoTime() {
        return System.nanoTime() + offsetNanos;
    }

    @Override
    public Runnable wrapTask(Runnable block) {
        return block;
    }

    @Override
    public void trackTask() {}

    @Override
    public void unTrackTask() {}

    @Override
    public void registerTimeLoopThread() {}

    @Override
    public void unregisterTimeLoopThread() {}

    /** Parks at most 10 ms, so a sleeping timer sees the clock move. */
    @Override
    public void parkNanos(Object blocker, long nanos) {
        LockSupport.parkNanos(blocker, Math.min(nanos, 10_000_000L));
    }

    @Override
    public void unpark(Thread thread) {
        LockSupport.unpark(thread);
    }
}
