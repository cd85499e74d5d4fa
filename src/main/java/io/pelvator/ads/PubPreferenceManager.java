/*
 * Reads and writes a few SDK values in the static SharedPreferences prefs: a uuid, the last active
 * day key from DateUtil.getDayKey and a Base64-encoded advertising ID. Every method is static and
 * skips its write, or reads an empty default, while prefs is null. Writes use apply, so they
 * update memory at once and reach disk in the background.
 */
package io.pelvator.ads;

import android.content.SharedPreferences;
import android.text.TextUtils;

public final class PubPreferenceManager {
    public static volatile PubPreferenceManager instance;
    public static SharedPreferences prefs;

    public static PubPreferenceManager getInstance() {
        try {
            if (instance == null) {
                synchronized (PubPreferenceManager.class) {
                    if (instance == null) {
                        instance = new PubPreferenceManager();
                    }
                }
            }
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
        return instance;
    }

    public static void saveUuid(String uuid) {
        try {
            // Empty or null values are ignored, so a saved uuid cannot be cleared through this
            // method.
            if (prefs != null && !TextUtils.isEmpty(uuid)) {
                prefs.edit().putString("key_name_uuid", uuid).apply();
            }
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
    }

    //保持当天时间
    public static void saveLastDate() {
        try {
            if (prefs != null) {
                String dayKey = DateUtil.getDayKey();
                prefs.edit().putString("key_name_last_date", dayKey).apply();
            }
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
    }

    public static boolean isLastDateToday() {
        try {
            String dayKey = DateUtil.getDayKey();
            String val = "";
            if (prefs != null) {
                val = prefs.getString("key_name_last_date", "");
            }
            // An empty stored value, including when prefs is null, counts as today. For example, a
            // stored "" or today's key gives true, while an earlier key or an exception gives
            // false.
            if (!val.isEmpty() && !TextUtils.equals(dayKey, val)) {
                return false;
            }
            return true;
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }

        return false;
    }

    public static void saveGaid(String gaid) {
        try {
            if (prefs != null && !TextUtils.isEmpty(gaid)) {
                // The ID is stored Base64-encoded, and an encoding that comes out empty is not
                // written.
                gaid = Base64Util.encodeBase64(gaid);
                if (!TextUtils.isEmpty(gaid)) {
                    prefs.edit().putString("key_name_gaid", gaid).apply();
                }
            }
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
    }
}
