/*
 * Converts strings to and from Base64 over UTF-8 bytes with NO_WRAP, so the output has no line
 * breaks. Null or empty input gives an empty string; for example, encodeBase64("hi") returns
 * "aGk=".
 */
package io.pelvator.ads;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public abstract class Base64Util {
    //解码
    public static String decodeBase64(String text) {
        try {
            if (!TextUtils.isEmpty(text)) {
                // Malformed input makes Base64.decode throw IllegalArgumentException, which is
                // reported and turned into the empty result.
                byte[] resByte = Base64.decode(text, Base64.NO_WRAP);
                return new String(resByte, StandardCharsets.UTF_8);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

        return "";
    }

    //编码
    public static String encodeBase64(String text) {
        try {
            if (!TextUtils.isEmpty(text)) {
                byte[] encodedBytes = text.getBytes(StandardCharsets.UTF_8);
                return Base64.encodeToString(encodedBytes, Base64.NO_WRAP);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

        return "";
    }
}
