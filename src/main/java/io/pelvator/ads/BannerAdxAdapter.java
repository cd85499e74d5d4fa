/*
 * Adapts BannerAdxAd to the AdSourceAdapter interface. loadAd creates a fresh BannerAdxAd and
 * starts its custom load with the adapter's loadListener. bindListener wraps the event reporter
 * and hooks it to the banner view, and bid results are passed on to the current ad. Most methods
 * check bannerAdx for null first, so they do nothing when no ad is held.
 */
package io.pelvator.ads;

import android.content.Context;

import io.pelvator.ads.base.log.PubLog;

public final class BannerAdxAdapter extends AdSourceAdapter {
    public BannerAdxAd bannerAdx;
    public AdListenerWrapper bannerAd = null;

    @Override
    public final ConfigItem getAdSource() {
        BannerAdxAd bannerAdxAd = this.bannerAdx;
        if (bannerAdxAd != null) {
            return bannerAdxAd.sessionRecord;
        }
        return null;
    }

    @Override
    public final boolean isReady() {
        BannerAdxAd bannerAdxAd = this.bannerAdx;
        // Ready only when an ad exists and its attachView has completed, because that is where
        // isActive is set.
        boolean z = bannerAdxAd != null && bannerAdxAd.isActive;
        PubLog.logMessage("AdxBannerAdapter isAdReady=" + z);
        return z;
    }

    @Override
    public final void startLoad() {
        try {
            BannerAdxAd bannerAdxAd = this.bannerAdx;
            if (bannerAdxAd != null) {
                // startLoad does not load anything: it destroys the held ad and drops the
                // reference, so the next loadAd starts from a fresh BannerAdxAd.
                bannerAdxAd.destroy();
                this.bannerAdx = null;
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    @Override
    public final void sendBidLoss() {
        try {
            PubLog.logMessage("AdxBannerAdapter notifyBidWin reason=102");
            // Forwards a lost bid to the ad, which reports it through reportBidLoss; does nothing
            // without an ad.
            BannerAdxAd bannerAdxAd = this.bannerAdx;
            if (bannerAdxAd != null) {
                bannerAdxAd.onLost();
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    @Override
    public final void sendBidWin() {
        try {
            PubLog.logMessage("AdxBannerAdapter notifyBidWin");
            BannerAdxAd bannerAdxAd = this.bannerAdx;
            if (bannerAdxAd != null) {
                bannerAdxAd.onWon();
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    @Override
    public final void bindListener(AdSourceEventReporter adSourceEventReporter) {
        try {
            try {
                // The wrapper is stored even if no ad exists yet. It reaches the view only when
                // bannerAdx and its bannerView are both present at this moment, so binding before
                // attachView has run leaves the banner without show events.
                this.bannerAd = new AdListenerWrapper(adSourceEventReporter);
            } catch (Throwable th) {
                CrashHandler.reportException(th);
            }
            PubLog.logMessage("AdxBannerAdapter setImpressionListener");
            BannerAdxAd bannerAdxAd = this.bannerAdx;
            if (bannerAdxAd != null) {
                AdListenerWrapper adListenerWrapper = this.bannerAd;
                try {
                    if (PubLog.debugEnabled) {
                        PubLog.logMessage("BannerAdxAd setCustomBannerShowListener");
                    }
                    if (bannerAdxAd.bannerView != null) {
                        // The field and the view's show listener share one wrapper, so end-card
                        // clicks through showError and the view's events are reported to the same
                        // place.
                        bannerAdxAd.bannerListener = adListenerWrapper;
                        bannerAdxAd.bannerView.setCustomBannerShowListener(new BannerAdxAdListener(bannerAdxAd, adListenerWrapper));
                    }
                } catch (Throwable th) {
                    CrashHandler.reportException(th);
                }
            }
        } catch (Throwable th2) {
            CrashHandler.reportException(th2);
        }
    }

    @Override
    public final void showAd(CustomPlatDataBase customPlatData, MediationInitCallbackImpl mediationInitCallbackImpl) {
        try {
            // Showing is delegated to AdReporter with the given data and init callback; this
            // adapter's bannerAdx is not involved.
            AdReporter.showAd(customPlatData, mediationInitCallbackImpl);
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    @Override
    public final void loadAd(Context context, CustomPlatDataBase customPlatData2) {
        try {
            // Data of any other CustomPlatDataBase type becomes null before it is handed to
            // loadCustomAd.
            CustomPlatData customPlatData = customPlatData2 instanceof CustomPlatData ? (CustomPlatData) customPlatData2 : null;
            PubLog.logMessage("AdxBannerAdapter loadCustomAd customPlatData=" + customPlatData);
            BannerAdxAd bannerAdxAd = new BannerAdxAd();
            this.bannerAdx = bannerAdxAd;
            bannerAdxAd.loadCustomAd(context, customPlatData, this.loadListener);
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }
}
