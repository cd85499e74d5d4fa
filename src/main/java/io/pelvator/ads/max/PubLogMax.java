/*
 * Static logger for the MAX adapter that writes error-level entries only when isSdkOpenLog is on.
 * MaxPubInitManager sets that flag from MAX's verbose-logging setting.
 */
package io.pelvator.ads.max;

import android.util.Log;

public class PubLogMax {

    private static boolean isSdkOpenLog;

    public static void e(String message) {
        try {
            if (!isSdkOpenLog) {
                return;
            }
            Log.e("PubLogMax ", message);
        }catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public static void setSdkOpenLog(boolean sdkOpenLog) {
        isSdkOpenLog = sdkOpenLog;
    }
}
