/*
 * Static helpers for third-party tracking URLs. The two submit methods schedule a task with zero
 * delay on the shared scheduler. A click then flows through ClickTrackingTask, which calls
 * replacePrice and then addTrackingEvent for each URL. addTrackingEvent stores the URL as an
 * AdEvent and starts the ADX upload. Null or empty URL lists are only logged.
 */
package io.pelvator.ads;

import io.pelvator.ads.base.log.PubLog;

import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class TrackingUtils {

    //监测上报
    public static void submitClickTracking(List urls, double price) {
        try {
            if (null != urls && !urls.isEmpty()) {
                // A zero delay runs the task as soon as a scheduler thread is free, which keeps
                // the database writes off the caller's thread.
                ThreadPoolHolder.getInstance().getScheduler().schedule(new ClickTrackingTask(urls, price), 0L, TimeUnit.SECONDS);
            } else {
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("AdxEventAction submitClick  tracking is null");
                }
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }

    public static void submitImpTracking(List urls,double price) {
        try {
            if (null != urls && !urls.isEmpty()) {
                // This takes the same path as click tracking, using ImpressionTrackingTask.
                ThreadPoolHolder.getInstance().getScheduler().schedule(new ImpressionTrackingTask(urls, price), 0L, TimeUnit.SECONDS);
            } else {
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("AdxEventAction submitImp tracking is null");
                }
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }

    public static String replacePrice(String source, double price) {
        String result = "";
        try {
            if (null == source) {
                // A null source gives an empty string, and the same empty string is returned if
                // the replace throws.
                return "";
            }
            // Every occurrence of the macro is replaced with String.valueOf(price). For example,
            // 1.5 becomes "1.5" and 2 becomes "2.0".
            result = source.replace("${AUCTION_PRICE}", String.valueOf(price));
            if (PubLog.debugEnabled) {
                PubLog.logMessage("AdxEventAction replaceResult:" + result);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
        return result;
    }

    public static void addTrackingEvent(String url, String type) {
        try {
            AdEvent adEvent = new AdEvent(url, type);
            // This follows the same steps as PubMessageManager.addAdxEvents but has no direct-send
            // fallback. If the database write throws, the event is dropped and only reported.
            AdxDatabaseHelper.getInstance().addAdEvent(adEvent);
            PubTimerReport.getInstance().setTimerEnabled(false);
            AdxThreadPool.startUpload();
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
