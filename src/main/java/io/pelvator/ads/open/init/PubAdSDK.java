/*
 * Init first checks its arguments, then runs the one-time setup behind an atomic flag, so only the
 * first call that gets past the checks does the work. Later calls, and calls made while the first
 * is still running, go straight to onInitSuccess. A failure during setup clears the flag so that a
 * later call can retry. Every failure path schedules a feedback event, and it calls onInitFail
 * when a callback is given.
 */
package io.pelvator.ads.open.init;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import io.pelvator.ads.AdBaseError;
import io.pelvator.ads.AdEventDatabase;
import io.pelvator.ads.AdSdkManager;
import io.pelvator.ads.AdxDatabaseHelper;
import io.pelvator.ads.AppInitReporter;
import io.pelvator.ads.ClientTypeHolder;
import io.pelvator.ads.ConfigUtils;
import io.pelvator.ads.ContextUtils;
import io.pelvator.ads.CrashHandler;
import io.pelvator.ads.EventUploader;
import io.pelvator.ads.PubActivityLifecycle;
import io.pelvator.ads.PubPreferenceManager;
import io.pelvator.ads.ThreadPoolHolder;
import io.pelvator.ads.base.adapter.MediationInitCallback;
import io.pelvator.ads.base.log.PubLog;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's entry: init sets up its state (preferences, the device's uuid, the crash handler, the
 * event databases, the activity and network watchers), reports the start and loads the config.
 * The privacy flags may be set at any time; they reach the bid requests and the advertising-id
 * collection.
 */
public final class PubAdSDK {
    private static final String SDK_VERSION = "6.0.0.22";

    private PubAdSDK() {
    }

    public static void init(Application application, String appId, MediationInitCallback callback) {
        try {
            // A null application, or a null or empty appId, ends the call with its own error
            // before the flag is touched, so a corrected call can still initialize.
            if (application == null) {
                fail(callback, AdBaseError.CONTEXT_NULL);
                return;
            }
            if (TextUtils.isEmpty(appId)) {
                fail(callback, AdBaseError.APP_ID_NULL);
                return;
            }
            AdSdkManager manager = AdSdkManager.getInstance();
            // Only the caller that flips the flag from false to true runs setup. A concurrent
            // caller sees true and reports success, even though setup may not have finished.
            if (manager.initialized.compareAndSet(false, true)) {
                try {
                ContextUtils.setApplication(application);
                manager.context = application;
                manager.appId = appId;
                PubPreferenceManager.getInstance();
                // The uuid read on the next line goes through this static field, so it has to be
                // assigned first.
                PubPreferenceManager.prefs = application.getSharedPreferences("pub_ad_sdk", Context.MODE_PRIVATE);
                // The uuid is generated once and saved, and later starts reuse the stored value.
                // As a result appKey and userId keep the same value from one launch to the next.
                String uuid = PubPreferenceManager.prefs.getString("key_name_uuid", "");
                if (TextUtils.isEmpty(uuid)) {
                    uuid = UUID.randomUUID().toString();
                    PubPreferenceManager.saveUuid(uuid);
                }
                manager.appKey = uuid;
                manager.userId = uuid;
                CrashHandler crashHandler = CrashHandler.getInstance();
                // This check stops the crash handler from being saved as its own default when
                // setup runs again after a failed attempt. Without it the earlier default handler
                // would be lost.
                if (Thread.getDefaultUncaughtExceptionHandler() != crashHandler) {
                    crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
                    Thread.setDefaultUncaughtExceptionHandler(crashHandler);
                }
                AdEventDatabase.getInstance().init(application);
                AdxDatabaseHelper.getInstance().init(application);
                PubActivityLifecycle.getInstance().register();
                ClientTypeHolder.updateClientType(application);
                manager.registerNetworkCallback();
                // The start report runs on the scheduler with no delay rather than on the caller's
                // thread.
                ThreadPoolHolder.getInstance().getScheduler().schedule(new AppInitReporter(), 0L, TimeUnit.SECONDS);
                ConfigUtils.loadConfig(null);
                PubLog.logMessage("PubAdSDK init appId=" + appId);
                } catch (Throwable t) {
                    manager.initialized.set(false);
                    throw t;
                }
            }
            // This line is reached both after setup and when the flag was already set, so every
            // repeated init call gets onInitSuccess.
            if (callback != null) {
                callback.onInitSuccess();
            }
        } catch (Throwable e) {
            // This catch also covers an exception thrown by onInitSuccess. In that case the same
            // callback receives onInitFail as well.
            CrashHandler.reportException(e);
            fail(callback, AdBaseError.SDK_INIT_FAIL);
        }
    }

    /**
     * The feedback event is scheduled with the error's code and message whether or not a callback
     * is given.
     */
    private static void fail(MediationInitCallback callback, AdBaseError error) {
        EventUploader.scheduleFeedback(error.errorCode, error.errorMessage);
        if (callback != null) {
            callback.onInitFail(error.errorMessage);
        }
    }

    public static String getSdkVersionName() {
        return SDK_VERSION;
    }

    public static void setDebugMode(boolean debug) {
        // This is the flag read by the PubLog.debugEnabled checks that guard debug logging.
        PubLog.debugEnabled = debug;
    }

    /** Consent to collect data (GDPR); without it no advertising id is collected. */
    public static void setGDPRDataCollection(boolean allowed) {
        AdSdkManager.getInstance().gdprConsent = allowed;
    }

    public static void setCCPADoNotSell(boolean doNotSell) {
        AdSdkManager.getInstance().ccpa = doNotSell;
    }

    /** An age-restricted user (COPPA); no advertising id is collected for one. */
    public static void setCOPPAIsAgeRestrictedUser(boolean restricted) {
        AdSdkManager.getInstance().coppa = restricted;
    }
}
