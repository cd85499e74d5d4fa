/*
 * Public entry point for a splash ad tied to one placement id. loadAd replaces any previous loader
 * with a fresh SplashLoader wired to a SplashListenerForwarder, which relays loader callbacks to
 * whatever listener setSplashListener stored. isReady, show and the bid notifications read the
 * current loader, so they do nothing or report false before loadAd runs and after destroy clears
 * it. Exceptions in loading, showing, bid notification and destroy go to CrashHandler rather than
 * being thrown.
 */
package io.pelvator.ads.open.splash;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import io.pelvator.ads.AdAvailability;
import io.pelvator.ads.ContextHolder;
import io.pelvator.ads.CrashHandler;
import io.pelvator.ads.NativeAdResult;
import io.pelvator.ads.OpenLoadManager;
import io.pelvator.ads.SplashLoader;
import io.pelvator.ads.AdLoadSourceListener;
import io.pelvator.ads.ex.PubAdError;

public class PubSplashAd extends ContextHolder implements AdLoadSourceListener {
    private SplashLoader splashLoadManager;
    /**
     * SplashListenerForwarder reads this field at each callback, so a listener set or replaced
     * after loadAd still receives later events.
     */
    public PubSplashAdListener splashAdListener;
    public String mPlacementId;

    public PubSplashAd(Context context, String placementId) {
        setContext(context);
        this.mPlacementId = placementId;
    }

    public void destroy() {
        try {
            super.destroyActivity();
            // The loader is null before the first loadAd and after destroy; dropping the reference
            // here makes isReady, show and the bid calls no-ops.
            if (this.splashLoadManager != null) {
                this.splashLoadManager.destroy();
                this.splashLoadManager = null;
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    public boolean isReady() {
        OpenLoadManager loadManager = this.splashLoadManager;
        if (loadManager == null) {
            return false;
        }
        // adLoader can be null, and a missing loader and a missing adLoader both report not ready.
        AdAvailability adLoader = loadManager.adLoader;
        return adLoader != null && adLoader.isReady();
    }

    public void loadAd() {
        try {
            // The previous loader is destroyed before its reference is overwritten by the new one.
            if (this.splashLoadManager != null) {
                this.splashLoadManager.destroy();
            }

            SplashLoader loader = new SplashLoader(getPubContext(), this.mPlacementId);
            this.splashLoadManager = loader;

            SplashListenerForwarder forwarder = new SplashListenerForwarder(this);
            // The new loader is already stored before load runs, so if load throws and is reported
            // here, isReady and show still consult this loader.
            try {
                loader.listener = forwarder;
                loader.load();
            } catch (Throwable e) {
                CrashHandler.reportException(e);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    public void notifyBidLoss() {
        try {
            OpenLoadManager loadManager = this.splashLoadManager;
            if (loadManager != null) {
                loadManager.notifyBidLoss();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    public void notifyBidWin(double price) {
        try {
            OpenLoadManager loadManager = this.splashLoadManager;
            if (loadManager != null) {
                loadManager.notifyBidWin(price);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public void onAdLoadSource(NativeAdResult nativeAdResult) {
    }

    @Override
    public void onAdLoadSourceClick() {
    }

    @Override
    public void onAdLoadSourceClosed() {
    }

    @Override
    public void onAdLoadSourceFail(PubAdError error) {
    }

    @Override
    public void onAdLoadSourceImpression() {
    }

    @Override
    public void onAdLoadSourcePlayError(PubAdError error) {
    }

    @Override
    public void onAdLoadSourceReward() {
    }

    @Override
    public void onAdLoadSourceShowFailed(PubAdError error) {
    }

    @Override
    public void onAdLoadSourceVideoPlayEnd() {
    }

    @Override
    public void onAdLoadSourceVideoPlayStart() {
    }

    public void setSplashListener(PubSplashAdListener listener) {
        this.splashAdListener = listener;
    }

    public void show(Activity activity, ViewGroup container) {
        try {
            OpenLoadManager loadManager = this.splashLoadManager;
            // Without a manager or a container there is nothing to show into, so the call returns
            // silently without notifying the listener.
            if (loadManager == null || container == null) {
                return;
            }
            try {
                AdAvailability adLoader = loadManager.adLoader;
                if (adLoader != null) {
                    adLoader.show(activity, container);
                }
            } catch (Throwable e) {
                CrashHandler.reportException(e);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
