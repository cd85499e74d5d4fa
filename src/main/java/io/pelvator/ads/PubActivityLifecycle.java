/*
 * Tracks whether the app is in the foreground by counting started activities, and schedules an
 * AppStartReportTask when the app returns after more than 30 seconds in the background.
 * onActivityStopped records the move to background, with an elapsed-realtime timestamp, once no
 * activity is resumed and the count reaches zero. The next onActivityResumed sees
 * isFromBackToFront, clears it and calls sendFrontBackEvent to compare the times. register seeds
 * the count from the framework's activity map by reflection, and all state lives in one lazily
 * created singleton.
 */
package io.pelvator.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import io.pelvator.ads.base.log.PubLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class PubActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    public static volatile PubActivityLifecycle instance = null;
    public Application application;
    public boolean isToForeground = false;
    public boolean isResumed = false;
    /**
     * Incremented in onActivityStarted and decremented in onActivityStopped; register may first
     * overwrite it with the reflected count.
     */
    public int activityCount = 0;

    /**
     * Set from SystemClock.elapsedRealtime when the app goes to background; 0 means no background
     * time has been recorded yet.
     */
    public long backgroundTime = 0;
    public boolean isFromBackToFront = false;

    public static PubActivityLifecycle getInstance() {
        try {
            if (instance == null) {
                synchronized (PubActivityLifecycle.class) {
                    if (instance == null) {
                        instance = new PubActivityLifecycle();
                    }
                }
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
        return instance;
    }

    /**
     * Reads the size of the activity map held by the current ActivityThread, trying mActivities
     * first and mActiveActivities if that field is absent. Returns -1 on any failure, or if the
     * field's value is not a Map.
     */
    public static int getActivityCount() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method method = activityThreadClass.getMethod("currentActivityThread");
            // currentActivityThread is static, so it is invoked with a null receiver.
            Object currentActivityThread = method.invoke((Object) null);
            Field activitiesField;
            try {
                activitiesField = activityThreadClass.getDeclaredField("mActivities");
            } catch (NoSuchFieldException e) {
                activitiesField = activityThreadClass.getDeclaredField("mActiveActivities");
            }
            // The field is not public, so access must be enabled before get.
            activitiesField.setAccessible(true);
            Object activities = activitiesField.get(currentActivityThread);
            if (activities instanceof Map) {
                Map activitiesMap = (Map) activities;
                return activitiesMap.size();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
        return -1;
    }

    public void registerCallback(Application.ActivityLifecycleCallbacks callbacks) {
        try {
            // If getApplication still yields null, the callback is silently not registered.
            if (getApplication() != null && callbacks != null) {
                getApplication().registerActivityLifecycleCallbacks(callbacks);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    public void register() {
        try {
            if (application == null) {
                application = ContextUtils.getApplication();
            }
            if (application != null) {
                int count = getActivityCount();
                // A count of 0, or the -1 failure value, leaves activityCount as it was. A
                // positive count lets later stops of activities started before registration bring
                // the count to zero instead of below it.
                if (count > 0) {
                    activityCount = count;
                }
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("PubActivityLifecycle registerActivityLifecycleCallbacks activityCount=" + count);
                }
                application.registerActivityLifecycleCallbacks(this);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    /**
     * 切换前台事件
     */
    public void sendFrontBackEvent() {
        try {
            //当前时间
            long currentTimeMillis = SystemClock.elapsedRealtime();
            // elapsedRealtime is used on both sides, so the difference is not affected by
            // wall-clock changes.
            long diffTime = currentTimeMillis - backgroundTime;
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubActivityLifecycle onActivityResumed 到前台时间差：diffTime=" + diffTime / 1000);
            }
            //大于30秒
            if (diffTime > 30 * 1000 && backgroundTime > 0) {
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("PubActivityLifecycle onActivityResumed sendFrontBackSdkEvent");
                }
                try {
                    ThreadPoolHolder threadPoolHolder = ThreadPoolHolder.getInstance();
                    AppStartReportTask task = new AppStartReportTask();
                    // With zero delay, the report runs on the scheduler's thread right away rather
                    // than on the thread delivering this lifecycle callback.
                    threadPoolHolder.getScheduler().schedule(task, 0L, TimeUnit.SECONDS);
                } catch (Throwable e) {
                    CrashHandler.reportException(e);
                }
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Cleared on pause so that onActivityStopped can tell when no activity is in the resumed
        // state.
        this.isResumed = false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        try {
            this.isResumed = true;
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubActivityLifecycle onActivityResumed  isFromBackToFront=" + isFromBackToFront);
            }
            // The flag is cleared before sending, so the check runs once per background period
            // even if sendFrontBackEvent throws.
            if (isFromBackToFront) {
                isFromBackToFront = false;
                sendFrontBackEvent();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        try {
            activityCount++;
            if (!this.isToForeground) {
                this.isToForeground = true;
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("PubActivityLifecycle onActivityStarted");
                }
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        try {
            --activityCount;
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubActivityLifecycle onActivityStopped isResume" + this.isResumed + " isToForeground=" + this.isToForeground + " count=" + activityCount);
            }
            // All three conditions must hold. When one activity starts another, the new one is
            // resumed before the old one stops, so isResumed blocks a false switch. isToForeground
            // makes the switch happen once per foreground period.
            if (!isResumed && this.isToForeground && activityCount <= 0) {
                this.isToForeground = false;
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("PubActivityLifecycle 到后台");
                }
                try {
                    isFromBackToFront = true;
                    backgroundTime = SystemClock.elapsedRealtime();
                    if (PubLog.debugEnabled) {
                        PubLog.logMessage("PubActivityLifecycle 后台时间" + backgroundTime);
                    }
                } catch (Throwable e) {
                    CrashHandler.reportException(e);
                }
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    /**
     * Fetches the Application from ContextUtils on first use and caches it; the result may be null
     * if that lookup yields nothing.
     */
    public Application getApplication() {
        try {
            if (application == null) {
                application = ContextUtils.getApplication();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
        return application;
    }


    public void unregisterCallback(Application.ActivityLifecycleCallbacks callbacks) {
        try {
            if (getApplication() != null && callbacks != null) {
                getApplication().unregisterActivityLifecycleCallbacks(callbacks);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

}
