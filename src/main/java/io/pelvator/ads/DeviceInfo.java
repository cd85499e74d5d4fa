/*
 * Caches device and environment values for ad requests, filling each field lazily on first read
 * and reusing it afterwards. Screen getters share one metrics load. The advertising id is fetched
 * on a background thread, with privacy checks and a twelve-hour throttle. The user agent is
 * refreshed in the background while a stored copy is returned. Empty strings, -1 and zero mark
 * values not yet read, and callers get these defaults when a context is missing or a lookup fails.
 */
package io.pelvator.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import io.pelvator.ads.base.log.PubLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class DeviceInfo {
    public String androidId = "";

    /**
     * gaid is the cached id; gaidFallback is what getGaid returns while gaid is still empty.
     */
    public String gaid = "";
    public String gaidFallback = "";
    public String manufacturer = "";
    public String carrier = "";
    public String networkType = "";

    public float density = -1;

    public int densityDpi = 0;

    public int xdpi = 0;
    public String deviceName = "";
    public String userAgent = "";
    public String brand = "";
    public String model = "";
    public String osVersion = "";
    public long timeOffset;
    public int sdkVersion = -1;
    public int screenWidth = -1;
    public int screenHeight = -1;
    /**
     * Wall-clock time of the last advertising id fetch; its starting value of zero lets the first
     * refresh always run.
     */
    public long gaidTime;
    public boolean limitAdTracking;
    public PackageManager packageManager;

    public final String getModel() {
        try {
            // Empty means not read yet, so Build.MODEL is copied once and then reused.
            if (TextUtils.isEmpty(this.model)) {
                this.model = Build.MODEL;
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
        return this.model;
    }

    public final int getScreenHeight(Context context) {
        try {
            // Without a context the cached value is returned as is, possibly -1.
            if (context == null) {
                return this.screenHeight;
            }
            if (this.screenHeight <= 0) {
                loadScreenMetrics(context);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
        return this.screenHeight;
    }

    public final long getTimeOffset() {
        try {
            // Wall clock minus time since boot gives the boot moment in epoch milliseconds:
            // 1,000,000 minus 400,000 gives 600,000. A failure stores -1, which this check retries
            // on the next call.
            if (this.timeOffset <= 0) {
                long j = -1;
                try {
                    j = System.currentTimeMillis() - SystemClock.elapsedRealtime();
                } catch (Throwable th) {
                    CrashHandler.reportException(th);
                }
                this.timeOffset = j;
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
        return this.timeOffset;
    }

    public final String getAndroidId(Context context) {
        try {
            // A null context returns an empty id without touching the cache.
            if (context == null) {
                return "";
            }
            if (TextUtils.isEmpty(this.androidId)) {
                this.androidId = DeviceUtils.getAndroidId(context);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
        return this.androidId;
    }

    public final String getGaid(Context context) {
        try {
            // While no id is cached, this starts a refresh and returns the fallback instead of
            // waiting for it.
            if (TextUtils.isEmpty(this.gaid)) {
                refreshGaid(context);
                return this.gaidFallback;
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
        return this.gaid;
    }

    public final String getManufacturer() {
        try {
            if (TextUtils.isEmpty(this.manufacturer)) {
                this.manufacturer = Build.MANUFACTURER;
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
        return this.manufacturer;
    }

    public final String getOperator(Context context) {
        try {
            PubLog.logMessage("getOperator carrier=" + this.carrier);
            // The carrier is looked up only while empty, so an empty result makes every call query
            // again.
            if (TextUtils.isEmpty(this.carrier)) {
                this.carrier = DeviceUtils.getOperatorName(context);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
        return this.carrier;
    }

    public final String getOsVersion() {
        try {
            if (TextUtils.isEmpty(this.osVersion)) {
                this.osVersion = Build.VERSION.RELEASE;
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
        return this.osVersion;
    }

    public final String getUserAgent(Context context) {
        try {
            if (TextUtils.isEmpty(this.userAgent)) {
                // A task is scheduled with no delay; meanwhile the copy saved under "key_name_ua"
                // is returned, or an empty string.
                ThreadPoolHolder.getInstance().getScheduler().schedule(
                        new UserAgentTask(this, context), 0L, TimeUnit.SECONDS);
                String str = "";
                PubPreferenceManager.getInstance().getClass();
                try {
                    SharedPreferences sharedPreferences = PubPreferenceManager.prefs;
                    if (sharedPreferences != null) {
                        str = sharedPreferences.getString("key_name_ua", str);
                    }
                } catch (Throwable th) {
                    CrashHandler.reportException(th);
                }
                // If nothing was stored, the agent stays empty, so each later call schedules
                // another task.
                this.userAgent = str;
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("getUserAgent 内存没有，本地有=" + this.userAgent);
                }
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
        return this.userAgent;
    }

    public final int getScreenWidth(Context context) {
        try {
            if (context == null) {
                return this.screenWidth;
            }
            if (screenWidth <= 0) {
                loadScreenMetrics(context);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
        return this.screenWidth;
    }

    /**
     * Fills density, dpi and both screen sizes from the default display in one pass; x dpi is
     * rounded to an int, so 320.6 becomes 321.
     */
    public final void loadScreenMetrics(Context context) {
        try {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            density = dm.density;
            densityDpi = dm.densityDpi;
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
            xdpi = Math.round(dm.xdpi);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    /**
     * Synchronized so concurrent callers cannot both pass the time check and start two fetches.
     */
    public final synchronized void refreshGaid(final Context context) {
        try {
            if (context == null) {
                PubLog.logMessage("获取Gaid context is null ");
                return;
            }
            // COPPA or missing GDPR consent clears both ids and skips the fetch, so getGaid then
            // returns empty.
            if (AdSdkManager.getInstance().coppa) {
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("Gaid not Collection coppa not allow");
                }
                this.gaidFallback = "";
                this.gaid = "";
                return;
            }
            if (!AdSdkManager.getInstance().gdprConsent) {
                this.gaidFallback = "";
                this.gaid = "";
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("Gaid not Collection gdpr not allow");
                }
                return;
            }
            long now = System.currentTimeMillis();
            // the GAID is fetched again at most every 12 hours
            if (now - this.gaidTime < 1000 * 60 * 60 * 12) {
                PubLog.logMessage("Gaid not exp");
            } else {
                PubLog.logMessage("Gaid is exp get gaid");
                // The time is stored before the fetch runs, so a failed fetch still waits out the
                // twelve-hour window.
                gaidTime = now;
                // A one-off single-thread executor; shutdown lets the queued task finish and then
                // ends the thread.
                ExecutorService gaidExecutor = Executors.newSingleThreadExecutor();
                gaidExecutor.execute(new GaidFetchTask(this, context));
                gaidExecutor.shutdown();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
