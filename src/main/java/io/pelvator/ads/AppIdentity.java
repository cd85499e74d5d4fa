/*
 * Caches the host app's label and version name per instance, loading each from PackageManager on
 * first use. The package name is read on every call. Lookup failures go to CrashHandler.
 */
package io.pelvator.ads;

import android.content.Context;
import android.text.TextUtils;

/**
 * The host app's name, package and version name, read once.
 */
public final class AppIdentity {
    public String versionName;
    private String appName;

    public String getAppName(Context context) {
        try {
            // A null or empty cached label is looked up again, so a label that loads as empty is
            // retried on each call. With a null context and nothing cached, null is returned.
            if (TextUtils.isEmpty(appName) && context != null) {
                appName = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
        return appName;
    }

    public String getPackageName(Context context) {
        return context != null ? context.getPackageName() : "";
    }

    public String getAppVersion(Context context) {
        // versionName is public, so a value set from outside is used as is. An empty one is looked
        // up again.
        if (TextUtils.isEmpty(versionName)) {
            versionName = getVersionName(context);
        }
        return versionName;
    }

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (Throwable e) {
            CrashHandler.reportException(e);
            return "";
        }
    }
}
