/*
 * Static helpers that read device facts from Android settings, resources, telephony and build
 * constants. Most return an empty string or false when the context is null or a lookup throws.
 */
package io.pelvator.ads;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import io.pelvator.ads.base.log.PubLog;

public abstract class DeviceUtils {
    public static String getAndroidId(Context context) {
        try {
            if (context == null) {
                return "";
            }
            String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            // A missing setting comes back as an empty string, never null.
            return androidId == null ? "" : androidId;
        } catch (Throwable e) {
            CrashHandler.reportException(e);
            return "";
        }
    }

    public static boolean isTablet(Context context) {
        if (context == null) {
            return false;
        }
        try {
            int screenLayout = context.getResources().getConfiguration().screenLayout;
            // The low four bits hold the screen size class; 3 and above are the large and
            // extra-large classes, so a normal phone (2) returns false.
            return (screenLayout & 0xF) >= 3;
        } catch (Throwable e) {
            CrashHandler.reportException(e);
            return false;
        }
    }

    public static String getHardware() {
        try {
            return Build.HARDWARE;
        } catch (Throwable e) {
            CrashHandler.reportException(e);
            return "";
        }
    }

    public static String getOperatorName(Context context) {
        String simOperatorName = "";
        if (context == null) {
            return simOperatorName;
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return simOperatorName;
            }
            // 5 is the telephony SIM ready state; with any other state the name stays empty.
            if (telephonyManager.getSimState() == 5) {
                simOperatorName = telephonyManager.getSimOperatorName();
                PubLog.logMessage("getOperatorsimOperatorName=" + simOperatorName +" simOperator="+telephonyManager.getSimOperator());
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
            return "";
        }
        return simOperatorName;
    }

    public static String getBrand() {
        String brand = Build.BRAND;
        // Falls back to the manufacturer when the brand is empty.
        return !TextUtils.isEmpty(brand) ? brand : Build.MANUFACTURER;
    }

    public static String getDeviceName(final Context context) {
        try {
            // A null context throws here and is caught, giving an empty string.
            return Settings.Global.getString(context.getContentResolver(), "device_name");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}
