/*
 * Static logger that writes messages at error level under the tag PubLog, but only while
 * debugEnabled is true. Each message is prefixed with "Pub:" and the calling thread's name in
 * angle brackets. Messages longer than 4000 characters are split into consecutive pieces. Any
 * Throwable raised while logging goes to CrashHandler.reportException instead of reaching the
 * caller.
 */
package io.pelvator.ads.base.log;

import android.util.Log;

import io.pelvator.ads.CrashHandler;

public class PubLog {
    public static boolean debugEnabled;

    /**
     * e and ee behave the same; both just forward to logMessage.
     */
    public static void e(final String str) {
        logMessage(str);
    }

    public static void ee(String msg) {
        logMessage(msg);
    }

    public static void logMessage(String msg) {
        try {
            if (debugEnabled) {
                StringBuilder tempMsg = new StringBuilder();
                tempMsg.append("Pub:");
                Thread thread = Thread.currentThread();
                tempMsg.append( "<" + thread.getName() + "> ");
                tempMsg.append(msg);
                String tag = "PubLog";
                int maxLogSize = 4000;


                int strLength = tempMsg.length();
                if (strLength <= maxLogSize) {
                    Log.println(Log.ERROR, tag, tempMsg.toString());
                    return;
                }
                // Logcat truncates long entries, so print in chunks
                for (int i = 0; i < strLength; i += maxLogSize) {
                    // Worked example: a 9000-character message prints as 0 to 4000, 4000 to 8000,
                    // then 8000 to 9000, with the last piece cut at strLength.
                    int end = i + maxLogSize;
                    if (end < strLength) {
                        Log.println(Log.ERROR, tag, tempMsg.substring(i, end));
                    } else {
                        Log.println(Log.ERROR, tag, tempMsg.substring(i, strLength));
                    }
                }
            }
        }catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
