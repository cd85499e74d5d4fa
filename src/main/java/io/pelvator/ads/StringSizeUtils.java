package io.pelvator.ads;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

public abstract class StringSizeUtils {
    // True when the UTF-8 encoding of the text takes at least 10240 bytes.
    public static boolean isOverSizeLimit(String text) {
        try {
            // Null or empty text counts as under the limit, and an encoding failure is reported
            // and also returns false.
            if (!TextUtils.isEmpty(text) && text.getBytes(StandardCharsets.UTF_8).length >= 10240) {
                return true;
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

        return false;
    }
}
