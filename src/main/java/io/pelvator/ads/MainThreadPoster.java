package io.pelvator.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the SDK's callbacks on the main thread.
 */
public abstract class MainThreadPoster {
    public static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }
}
