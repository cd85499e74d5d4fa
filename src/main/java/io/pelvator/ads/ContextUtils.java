/*
 * Keeps one process-wide Application reference. setApplication stores a non-null instance.
 * getApplication returns the stored one or, if there is none, tries to get it by reflection on the
 * platform's ActivityThread and stores the result. Each failure is reported to CrashHandler and
 * turns into a null return rather than an exception.
 */
package io.pelvator.ads;

import android.app.Application;

import io.pelvator.ads.base.log.PubLog;

import java.lang.reflect.Field;

public abstract class ContextUtils {
    /**
     * Shared static; the last non-null value passed to setApplication wins.
     */
    public static Application application;

    public static void setApplication(Application application2) {
        try {
            if (application2 == null) {
                PubLog.logMessage("PubContextUtils init: Application instance is null, ignore init");
            } else if (application == null || !application.equals(application2)) {
                application = application2;
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    public static Application getApplication() {
        try {
            Application application2 = application;
            if (application2 != null) {
                return application2;
            }
            Application applicationReflect = reflectGetApplication();
            if (applicationReflect != null) {
                setApplication(applicationReflect);
                PubLog.logMessage("PubContextUtils getApplication: Auto init Application by reflect success");
            } else {
                PubLog.logMessage("PubContextUtils getApplication: Auto init Application by reflect failed");
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
        // Returns the field rather than the reflected value, so after a failed lookup the result
        // is null.
        return application;
    }

    public static Application reflectGetApplication() {
        Object activityThread;
        Class<?> cls;
        try {
            Class<?> cls2 = Class.forName("android.app.ActivityThread");
            try {
                cls = Class.forName("android.app.ActivityThread");
                // First reads the static sCurrentActivityThread field directly. The static
                // currentActivityThread method is tried only when the field holds null.
                Field declaredField = cls.getDeclaredField("sCurrentActivityThread");
                declaredField.setAccessible(true);
                activityThread = declaredField.get(null);
                if (activityThread == null) {
                    activityThread = cls.getMethod("currentActivityThread", null).invoke(null, null);
                }
            } catch (Throwable th) {
                CrashHandler.reportException(th);
                activityThread = null;
            }
            // Any failure in the first lookup is reported and treated as a null thread, which ends
            // in a null result.
            if (activityThread == null) {
                PubLog.logMessage("PubContextUtils reflectGetApplication: ActivityThread instance is null");
                return null;
            }
            // getApplication is looked up on the class loaded at the start and invoked on the
            // thread object found above.
            Object objInvoke = cls2.getMethod("getApplication", null).invoke(activityThread, null);
            if (objInvoke == null) {
                PubLog.logMessage("PubContextUtils reflectGetApplication: Application instance from ActivityThread is null");
                return null;
            }
            return (Application) objInvoke;
        } catch (Throwable th2) {
            CrashHandler.reportException(th2);
            return null;
        }
    }

    public static Application getApplicationOrInit() {
        try {
            // Adds a second catch around getApplication, which already catches its own errors and
            // returns null on failure.
            return getApplication();
        } catch (Throwable th) {
            CrashHandler.reportException(th);
            return null;
        }
    }
}
