// Stand-in for SafeDK's Logger (an app-safety SDK, not served): writes its messages to the Android log.
package com.safedk.android.utils;

import android.util.Log;

public final class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
