/*
 * A Runnable that fetches the WebView default user agent into a DeviceInfo and saves it in shared
 * preferences under "key_name_ua". The fetch happens inside run, so the caller decides which
 * thread does the work.
 */
package io.pelvator.ads;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;

import io.pelvator.ads.base.log.PubLog;

public final class UserAgentTask implements Runnable {
    public final DeviceInfo holder;
    public final Context context;
    public UserAgentTask(DeviceInfo deviceInfo, Context ctx) {
        this.holder = deviceInfo;
        this.context = ctx;
    }


    @Override
    public void run() {
        try {
            // If this throws, holder.userAgent keeps its earlier value and the outer catch reports
            // the error.
            holder.userAgent = WebSettings.getDefaultUserAgent(this.context);
            //保存sp
            PubPreferenceManager.getInstance();
            // getInstance is called before the static prefs field is read, and its return value is
            // not used.
            String userAgent = holder.userAgent;
            try {
                // A null or empty user agent is not saved, so any value stored earlier is kept.
                if (PubPreferenceManager.prefs != null && !TextUtils.isEmpty(userAgent)) {
                    // apply writes to disk asynchronously and does not report a failure.
                    PubPreferenceManager.prefs.edit().putString("key_name_ua", userAgent).apply();
                }
            } catch (Throwable e) {
                CrashHandler.reportException(e);
            }
            if (PubLog.debugEnabled) {
                PubLog.logMessage("getUserAgent  Websettings.getDefaultUserAgent(context) =" + "子线userAgent= " + holder.userAgent);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
