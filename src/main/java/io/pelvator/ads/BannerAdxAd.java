/*
 * Wraps one ADX banner for the load manager. attachView builds an OpenAdSource view from the base
 * class's data, marks the ad active and reports the load through the load callback. The three
 * start methods all call the base renderView. Readiness is the isActive flag, and bid wins and
 * losses go to the base class's reporting.
 */
package io.pelvator.ads;

import android.view.View;

import io.pelvator.ads.base.adapter.nativeads.nativead.NativeAdData;
import io.pelvator.ads.base.log.PubLog;

public final class BannerAdxAd extends CustomBaseLoadManager implements AdSourceLoader {
    /**
     * Null until attachView runs; getRenderView returns it as is, so callers get null before a
     * successful attach.
     */
    public OpenAdSource bannerView;
    /**
     * Set by BannerAdxAdapter.bindListener, and only when bannerView already exists at that
     * moment.
     */
    public AdListenerWrapper bannerListener = null;

    public BannerAdxAd() {
    }

    @Override
    public final double getEcpm() {
        return this.price;
    }

    @Override
    public final View getRenderView() {
        return this.bannerView;
    }

    @Override
    public final void startLoad() {
        renderView();
    }

    @Override
    public final void startPlay() {
        renderView();
    }

    @Override
    public final void startShow() {
        renderView();
    }

    @Override
    public final void destroy() {
        try {
            super.destroyActivity();
            onDestroy();
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    @Override
    public final void onLost() {
        try {
            reportBidLoss();
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    @Override
    public final void onWon() {
        try {
            reportBidWin();
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    @Override
    public final NativeAdData getNativeData() {
        return null;
    }

    @Override
    public final boolean isNativeExpress() {
        return true;
    }

    @Override
    public final boolean isReady() {
        return isActive;
    }

    @Override
    public final ConfigItem getAdInfo() {
        return sessionRecord;
    }

    @Override
    public final void showError(String str) {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("BannerAdxAd endCardClick");
            }
            // The string argument is unused, and nothing is reported until bindListener has set
            // bannerListener.
            AdListenerWrapper adListenerWrapper = this.bannerListener;
            if (adListenerWrapper != null) {
                // An end-card click on the banner is reported as a click.
                adListenerWrapper.adapter.onAdClick();
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    @Override
    public final void attachView(View view) {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("BannerAdxAd createView");
            }
            OpenAdSource openAdSource = new OpenAdSource(getPubContext());
            this.bannerView = openAdSource;
            openAdSource.initView(this.platData, view, this.adxResponse);
            // isActive is set only after initView returns without throwing. If view setup fails,
            // isReady stays false and no load callback fires.
            this.isActive = true;
            // The callback is cast to AdLoadListener, so a callback of another AdFailCallback type
            // throws into the catch and the load is never reported.
            AdFailCallback adFailCallback = this.loadCallback;
            if (adFailCallback != null) {
                ((AdLoadListener) adFailCallback).onAdLoaded(this);
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }
}
