/*
 * Turns display events from an ad platform, for the current winning source, into SDK reports and
 * app callbacks. Most events schedule a report task with zero delay on ThreadPoolHolder's
 * scheduler, passing it the winner and tracker, and then post a callback task through
 * MainThreadPoster that reaches loadManager. Reward, video start, video end and play error only
 * post a callback. onEnter only reports. Each method logs in debug mode when a winner exists, and
 * catches any Throwable and passes it to CrashHandler.
 */
package io.pelvator.ads;

import io.pelvator.ads.base.log.PubLog;
import io.pelvator.ads.ex.PubAdError;

import java.util.concurrent.TimeUnit;

public final class AdSourceEventReporter {
    /**
     * Its winner field is read again by every event, so each report describes whichever source is
     * the winner at that moment.
     */
    public final AdAvailability adSource;
    /**
     * Handed unchanged to every scheduled report task, as the shared context for this source's
     * events.
     */
    public final AdSourceInfo tracker;
    /**
     * Handed to every main-thread callback task; these tasks are how events reach the app side.
     */
    public final AdLoadSourceHandler loadManager;

    public AdSourceEventReporter(AdAvailability adSource, AdSourceInfo tracker, AdLoadSourceHandler loadManager) {
        this.adSource = adSource;
        this.tracker = tracker;
        this.loadManager = loadManager;
    }

    public final void onAdClick() {
        try {
            // The null check guards only the log line. The report tasks below are built with
            // whatever adSource.winner holds, null included.
            if (PubLog.debugEnabled && adSource.winner != null) {
                PubLog.logMessage("LoadAdSource onAdClick " +
                        " PlatName=" + adSource.winner.sourceTag +
                        " PlacementId=" + adSource.winner.appId +
                        " isBid=" + adSource.winner.isBid +
                        " PlatAppid=" + adSource.winner.platAppId +
                        " PlatSlotId" + adSource.winner.platSlotId);
            }
            AdSource source = adSource.winner;
            // Scheduling has its own try block, so a failure to schedule the report still lets the
            // click callback below be posted.
            try {
                ThreadPoolHolder scheduler = ThreadPoolHolder.getInstance();
                // A zero-second delay makes the report run on a scheduler thread as soon as one is
                // free, off the thread that raised the event.
                scheduler.getScheduler().schedule(new PlatClickReportTask(source, tracker), 0L, TimeUnit.SECONDS);
            } catch (Throwable ex) {
                CrashHandler.reportException(ex);
            }
            MainThreadPoster.post(new AdClickTask(loadManager));
        } catch (Throwable ex) {
            CrashHandler.reportException(ex);
        }
    }

    public final void onAdShowFailed(String errorCodeifc, String msgifc) {
        try {
            if (PubLog.debugEnabled && adSource.winner != null) {
                PubLog.logMessage("LoadAdSource onAdShowFailed " +
                        " PlatName=" + adSource.winner.sourceTag +
                        " PlacementId=" + adSource.winner.appId +
                        " isBid=" + adSource.winner.isBid +
                        " PlatAppid=" + adSource.winner.platAppId +
                        " PlatSlotId" + adSource.winner.platSlotId +
                        " code=" + errorCodeifc +
                        " msg=" + msgifc);
            }
            AdSource source = adSource.winner;
            try {
                ThreadPoolHolder scheduler = ThreadPoolHolder.getInstance();
                // The raw platform code and message go both to this report task and, below, into
                // the error that is handed to the app.
                scheduler.getScheduler().schedule(new PlatShowReporter(source, tracker, errorCodeifc, msgifc), 0L, TimeUnit.SECONDS);
            } catch (Throwable ex) {
                CrashHandler.reportException(ex);
            }
            // SHOW_FAILED sets the SDK-level category, and the platform's own code and message are
            // carried as detail.
            PubAdError error = new PubAdError(AdBaseError.SHOW_FAILED, errorCodeifc, msgifc);
            MainThreadPoster.post(new AdShowFailTask(loadManager, error));
        } catch (Throwable ex) {
            CrashHandler.reportException(ex);
        }
    }

    public final void onAdImpression() {
        try {
            if (PubLog.debugEnabled && adSource.winner != null) {
                PubLog.logMessage("LoadAdSource onAdImpression " +
                        " PlatName=" + adSource.winner.sourceTag +
                        " PlacementId=" + adSource.winner.appId +
                        " isBid=" + adSource.winner.isBid +
                        " PlatAppid=" + adSource.winner.platAppId +
                        " PlatSlotId" + adSource.winner.platSlotId);
            }
            AdSource source = adSource.winner;
            try {
                ThreadPoolHolder scheduler = ThreadPoolHolder.getInstance();
                // The impression report is scheduled before the callback is posted, but the two
                // run on different threads, so either may finish first.
                scheduler.getScheduler().schedule(new ImpressionReporter(source, tracker), 0L, TimeUnit.SECONDS);
            } catch (Throwable ex) {
                CrashHandler.reportException(ex);
            }
            MainThreadPoster.post(new AdImpressionTask(loadManager));
        } catch (Throwable ex) {
            CrashHandler.reportException(ex);
        }
    }

    public final void onAdReward() {
        try {
            if (PubLog.debugEnabled && adSource.winner != null) {
                PubLog.logMessage("LoadAdSource onAdReward " +
                        " PlatName=" + adSource.winner.sourceTag +
                        " PlacementId=" + adSource.winner.appId +
                        " isBid=" + adSource.winner.isBid +
                        " PlatAppid=" + adSource.winner.platAppId +
                        " PlatSlotId" + adSource.winner.platSlotId);
            }
            // Reward schedules no report task; only the app-side callback is posted.
            MainThreadPoster.post(new RewardCallbackTask(loadManager));
        } catch (Throwable ex) {
            CrashHandler.reportException(ex);
        }
    }

    public final void onAdVideoPlayEnd() {
        try {
            if (PubLog.debugEnabled && adSource.winner != null) {
                PubLog.logMessage("LoadAdSource onAdVideoPlayEnd " +
                        " PlatName=" + adSource.winner.sourceTag +
                        " PlacementId=" + adSource.winner.appId +
                        " isBid=" + adSource.winner.isBid +
                        " PlatAppid=" + adSource.winner.platAppId +
                        " PlatSlotId" + adSource.winner.platSlotId);
            }
            // Like reward, video end and video start post only a callback and send no report.
            MainThreadPoster.post(new VideoEndTask(loadManager));
        } catch (Throwable ex) {
            CrashHandler.reportException(ex);
        }
    }

    public final void onAdVideoPlayStart() {
        try {
            if (PubLog.debugEnabled && adSource.winner != null) {
                PubLog.logMessage("LoadAdSource onAdVideoPlayStart " +
                        " PlatName=" + adSource.winner.sourceTag +
                        " PlacementId=" + adSource.winner.appId +
                        " isBid=" + adSource.winner.isBid +
                        " PlatAppid=" + adSource.winner.platAppId +
                        " PlatSlotId" + adSource.winner.platSlotId);
            }
            MainThreadPoster.post(new VideoStartTask(loadManager));
        } catch (Throwable ex) {
            CrashHandler.reportException(ex);
        }
    }

    public final void onEnter() {
        try {
            if (PubLog.debugEnabled && adSource.winner != null) {
                PubLog.logMessage("LoadAdSource onEnter " +
                        " PlatName=" + adSource.winner.sourceTag +
                        " PlacementId=" + adSource.winner.appId +
                        " isBid=" + adSource.winner.isBid +
                        " PlatAppid=" + adSource.winner.platAppId +
                        " PlatSlotId" + adSource.winner.platSlotId);
            }
            AdSource param = adSource.winner;
            // A load report goes out only for adType 1 or 2. A null winner skips it, but the price
            // report below is still scheduled with that null source.
            if (param != null && (param.adType == 1 || param.adType == 2)) {
                EventUploader.reportAdLoad(param, param.request);
            }
            AdSource source = adSource.winner;
            try {
                ThreadPoolHolder scheduler = ThreadPoolHolder.getInstance();
                // onEnter posts no main-thread task; its price report is the only follow-up
                // besides the optional load report.
                scheduler.getScheduler().schedule(new PriceReportTask(source, tracker), 0L, TimeUnit.SECONDS);
            } catch (Throwable ex) {
                CrashHandler.reportException(ex);
            }
        } catch (Throwable ex) {
            CrashHandler.reportException(ex);
        }

    }

    public final void onAdPlayError(String errorCode, String msg) {
        try {
            if (PubLog.debugEnabled && adSource.winner != null) {
                PubLog.logMessage("LoadAdSource onAdPlayError " +
                        " PlatName=" + adSource.winner.sourceTag +
                        " PlacementId=" + adSource.winner.appId +
                        " isBid=" + adSource.winner.isBid +
                        " PlatAppid=" + adSource.winner.platAppId +
                        " PlatSlotId" + adSource.winner.platSlotId +
                        " code=" + errorCode +
                        " msg=" + msg);
            }
            // Play errors use the PLAY_FAILED category and, unlike show failures, schedule no
            // platform report.
            PubAdError error = new PubAdError(AdBaseError.PLAY_FAILED, errorCode, msg);
            MainThreadPoster.post(new PlayErrorCallbackTask(loadManager, error));
        } catch (Throwable ex) {
            CrashHandler.reportException(ex);
        }
    }

    public final void onAdClosed() {
        try {
            if (PubLog.debugEnabled && adSource.winner != null) {
                PubLog.logMessage("LoadAdSource onAdClosed " +
                        " PlatName=" + adSource.winner.sourceTag +
                        " PlacementId=" + adSource.winner.appId +
                        " isBid=" + adSource.winner.isBid +
                        " PlatAppid=" + adSource.winner.platAppId +
                        " PlatSlotId" + adSource.winner.platSlotId);
            }
            AdSource source = adSource.winner;
            try {
                ThreadPoolHolder scheduler = ThreadPoolHolder.getInstance();
                // Close is reported before OpenCloseTask is posted, and a failure to schedule does
                // not stop that post.
                scheduler.getScheduler().schedule(new PlatformCloseReporter(source, tracker), 0L, TimeUnit.SECONDS);
            } catch (Throwable ex) {
                CrashHandler.reportException(ex);
            }
            MainThreadPoster.post(new OpenCloseTask(loadManager));
        } catch (Throwable ex) {
            CrashHandler.reportException(ex);
        }
    }
}
