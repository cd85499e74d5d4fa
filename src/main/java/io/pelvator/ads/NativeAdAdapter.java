/*
 * Adapter that runs a custom native ad source through an InterstitialAdImpl. loadAd creates and
 * loads the impl, and bindListener wraps the reporter that show later passes to it. Bid results,
 * readiness and the session record are all read from that same impl. startLoad tears it down.
 */
package io.pelvator.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

/**
 * 原生广告平台适配器实现类
 */
public final class NativeAdAdapter extends AdSourceAdapter {
    public InterstitialAdImpl adView;

    public AdListenerAdapter adLoader;

    @Override
    public final void loadAd(Context context, CustomPlatDataBase adConfig) {
        try {
            CustomPlatData layoutConfig = null;
            if (adConfig instanceof CustomPlatData) {
                layoutConfig = (CustomPlatData) adConfig;
            }
            adView = new InterstitialAdImpl();
            adView.loadCustomAd(context, layoutConfig, this.loadListener);
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    /**
     * Destroys and clears the current ad. After this, isReady returns false and the bid, show and
     * getAdSource calls do nothing or return null.
     */
    @Override
    public final void startLoad() {
        try {
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }

    }

    @Override
    public final void sendBidLoss() {
        try {
            if (adView != null) {
                adView.reportBidLoss();
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }

    }

    @Override
    public final void sendBidWin() {
        try {
            if (adView != null) {
                adView.reportBidWin();
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }

    }

    /**
     * The wrapper created here is what show passes to the impl. If show runs before this method,
     * it passes null.
     */
    @Override
    public final void bindListener(AdSourceEventReporter eventListener) {
        try {
            adLoader = new AdListenerAdapter(eventListener);
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }

    }

    @Override
    public final boolean isReady() {
        return adView != null && adView.isActive;
    }

    /**
     * Delegates to AdReporter and does not touch adView.
     */
    @Override
    public final void showAd(CustomPlatDataBase adConfig, MediationInitCallbackImpl eventListener) {
        try {
            AdReporter.showAd(adConfig, eventListener);
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    @Override
    public final ConfigItem getAdSource() {
        if (adView != null) {
            return adView.sessionRecord;
        }
        return null;
    }

    @Override
    public final void show(Activity activity, ViewGroup container) {
        try {
            if (adView != null) {
                adView.show(activity, adLoader);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
