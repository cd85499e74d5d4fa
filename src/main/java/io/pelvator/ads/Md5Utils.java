/*
 * Turns text into its lowercase hex MD5 digest; "" stands for both null input and a digest
 * failure.
 */
package io.pelvator.ads;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public abstract class Md5Utils {
    /** Lowercase hex MD5 of the UTF-8 text; "" for null. */
    public static String md5(String text) {
        if (text == null) {
            return "";
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // "%02x" pads to two digits and prints bytes unsigned, so 10 becomes "0a" and -1
                // becomes "ff", giving 32 characters in all.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            CrashHandler.reportException(e);
            return "";
        }
    }
}
