/*
 * Static helpers: an id built from the clock plus a random suffix, an "HH:mm:ss" duration parser
 * that returns whole seconds, and a test for null or whitespace-only strings.
 */
package io.pelvator.ads;

import android.text.TextUtils;

import io.pelvator.ads.base.log.PubLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public abstract class AdUtils {
    public static String generateId() {
        // A millisecond count of 123456 and a random 42 give "12345642". The suffix ranges from 0
        // to 9999 with no padding, so id lengths vary.
        return (System.currentTimeMillis() + "") + new Random().nextInt(10000);
    }

    public static long parseDurationSeconds(String str) {
        long j = 0;
        try {
            // Null or empty input returns -1, while text that fails to parse returns 0, so callers
            // can tell missing input from malformed input.
            if (TextUtils.isEmpty(str)) {
                return -1L;
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            // Parsing in UTC makes the Date equal to the offset from midnight of the epoch day, so
            // "00:01:30" gives 90000 ms and returns 90.
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = null;
            try {
                date = simpleDateFormat.parse(str);
            } catch (ParseException e) {
                PubLog.logMessage("Unable to convert the videoDuration into seconds: " + e.getMessage());
            }
            if (date != null) {
                j = date.getTime() / 1000;
                PubLog.logMessage("Unable miliseconds: " + j);
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
        return j;
    }

    public static boolean isBlank(String str) {
        if (str != null) {
            try {
                int length = str.length();
                if (length != 0) {
                    for (int i = 0; i < length; i++) {
                        if (!Character.isWhitespace(str.charAt(i))) {
                            return false;
                        }
                    }
                }
            } catch (Throwable th) {
                CrashHandler.reportException(th);
            }
        }
        // Null, empty and all-whitespace strings reach this return of true, and so does an
        // exception thrown while scanning.
        return true;
    }
}
