/*
 * Receives load and render outcomes for one ad source and moves that source through its state
 * values while the owning AdLoadManager waits. A load result counts only while the source's state
 * is 0. Once the manager's resultFlag is set, a late load or error marks the source 4 and reports
 * a load-timeout status instead. Otherwise a load sets state 1 and schedules a PlatFillTask, and
 * an error sets state 2 and reports the platform's code and message; both then ask the manager
 * whether loading is finished. Render callbacks skip all of this and only schedule result tasks on
 * the shared scheduler.
 */
package io.pelvator.ads;

import io.pelvator.ads.base.log.PubLog;

import java.util.concurrent.TimeUnit;

public final class AdLoadListener implements AdFailCallback {

    /**
     * The manager whose resultFlag decides whether a result arrived too late, and whose
     * checkLoadFinished is called after each counted result.
     */
    public final AdLoadManager owner;
    public final AdSource adData;
    public final AdSourceInfo context;

    public AdLoadListener(AdLoadManager adLoadManager, AdSource adSource, AdSourceInfo adSourceInfo) {
        this.owner = adLoadManager;
        this.adData = adSource;
        this.context = adSourceInfo;
    }

    public final void onAdLoaded(NativeAdResult adResult) {
        try {
            AdLoadManager adLoadManager = this.owner;
            if (PubLog.debugEnabled) {
                PubLog.logMessage(adLoadManager.logTag + "  onAdLoaded  " + ("PlatName=" + this.adData.sourceTag + "State=" + this.adData.state + " isBid=" + this.adData.isBid + " bid=" + this.adData.platIsBid + " Time=" + adLoadManager.resultFlag));
            }
            // Results for a source that has already left state 0 are ignored, so a second callback
            // for the same source changes nothing.
            if (this.adData.state == 0) {
                // The eCPM is applied before the timeout check, so a late ad still has its price
                // recorded on the source.
                this.adData.applyEcpm(adResult);
                // A set resultFlag means the manager has already closed this round. The late ad is
                // marked 4 and reported with the LOAD_AD_TIMEOUT code and message rather than
                // anything from the platform.
                if (adLoadManager.resultFlag) {
                    AdSource adSource = this.adData;
                    synchronized (adSource) {
                        adSource.state = 4;
                    }
                    AdSource adSource2 = this.adData;
                    AdBaseError adBaseError = AdBaseError.LOAD_AD_TIMEOUT;
                    String str = adBaseError.errorCode;
                    String str2 = adBaseError.errorMessage;
                    // platName and platKey receive the timeout code and message here; the error
                    // path fills the same fields with the platform's own code and message.
                    adSource2.platName = str;
                    adSource2.platKey = str2;
                    EventUploader.reportAdStatus(adSource2, this.context, str, str2);
                    return;
                }
                // State 1 is set before the fill task is scheduled and before checkLoadFinished,
                // so the manager already sees this source as loaded when it counts.
                this.adData.setState(1);
                AdSourceInfo adSourceInfo = this.context;
                AdSource adSource3 = this.adData;
                try {
                    ThreadPoolHolder threadPoolHolder = ThreadPoolHolder.getInstance();
                    // With zero delay, the fill task runs on the scheduler as soon as possible
                    // instead of on the callback's thread. If scheduling throws, the failure is
                    // reported and checkLoadFinished still runs.
                    threadPoolHolder.getScheduler().schedule(new PlatFillTask(adSource3, adSourceInfo), 0L, TimeUnit.SECONDS);
                } catch (Throwable th) {
                    CrashHandler.reportException(th);
                }
                adLoadManager.checkLoadFinished();
            }
        } catch (Throwable th2) {
            CrashHandler.reportException(th2);
        }
    }

    public final void onAdLoadError(String str, String str2) {
        try {
            AdLoadManager adLoadManager = this.owner;
            if (PubLog.debugEnabled) {
                PubLog.logMessage(adLoadManager.logTag + "  onAdLoadError  " + ("PlatName=" + this.adData.sourceTag + " State=" + this.adData.state + " isBid=" + this.adData.isBid + " bid=" + this.adData.platIsBid + " Time=" + adLoadManager.resultFlag));
            }
            if (this.adData.state == 0) {
                // Same timeout handling as in onAdLoaded, except that platName and platKey are
                // left untouched here.
                if (adLoadManager.resultFlag) {
                    AdSource adSource = this.adData;
                    synchronized (adSource) {
                        adSource.state = 4;
                    }
                    AdSourceInfo adSourceInfo = this.context;
                    AdSource adSource2 = this.adData;
                    AdBaseError adBaseError = AdBaseError.LOAD_AD_TIMEOUT;
                    EventUploader.reportAdStatus(adSource2, adSourceInfo, adBaseError.errorCode, adBaseError.errorMessage);
                    return;
                }
                // State 2 marks a failed load. The platform's own code and message are stored and
                // reported before the manager checks for completion.
                this.adData.setState(2);
                AdSource adSource3 = this.adData;
                adSource3.platName = str;
                adSource3.platKey = str2;
                EventUploader.reportAdStatus(adSource3, this.context, str, str2);
                adLoadManager.checkLoadFinished();
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    public final void onAdLoadRenderSuccess(double d) {
        try {
            AdLoadManager adLoadManager = this.owner;
            if (PubLog.debugEnabled) {
                PubLog.logMessage(adLoadManager.logTag + "  onAdLoadRenderSuccess  " + ("PlatName=" + this.adData.sourceTag + "State=" + this.adData.state + " isBid=" + this.adData.isBid + " bid=" + this.adData.platIsBid + " Time=" + adLoadManager.resultFlag));
            }
            // Unlike the load callbacks, there is no state or resultFlag check here, so a render
            // result is scheduled even after a timeout.
            AdSource adSource = this.adData;
            AdSourceInfo adSourceInfo = this.context;
            try {
                ThreadPoolHolder threadPoolHolder = ThreadPoolHolder.getInstance();
                threadPoolHolder.getScheduler().schedule(new PlatformResultTask(adSource, adSourceInfo, d), 0L, TimeUnit.SECONDS);
            } catch (Throwable th) {
                CrashHandler.reportException(th);
            }
        } catch (Throwable th2) {
            CrashHandler.reportException(th2);
        }
    }

    public final void onAdLoadRenderSuccess(String str, String str2, double d) {
        try {
            AdLoadManager adLoadManager = this.owner;
            if (PubLog.debugEnabled) {
                PubLog.logMessage(adLoadManager.logTag + "  onAdLoadRenderSuccess  " + ("PlatName=" + this.adData.sourceTag + "State=" + this.adData.state + " isBid=" + this.adData.isBid + " bid=" + this.adData.platIsBid + " Time=" + adLoadManager.resultFlag));
            }
            AdSource adSource = this.adData;
            AdSourceInfo adSourceInfo = this.context;
            try {
                ThreadPoolHolder threadPoolHolder = ThreadPoolHolder.getInstance();
                threadPoolHolder.getScheduler().schedule(new PlatRenderResultTask(adSource, adSourceInfo, str, str2, d), 0L, TimeUnit.SECONDS);
            } catch (Throwable th) {
                CrashHandler.reportException(th);
            }
        } catch (Throwable th2) {
            CrashHandler.reportException(th2);
        }
    }
}
