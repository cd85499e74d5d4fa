/*
 * Public entry point for one interstitial placement. It keeps the context and placement id, and
 * each loadAd builds a fresh InterstitialAd for them, attaches an InterstitialListenerBridge and
 * starts loading. isReady, show, notifyBidWin and notifyBidLoss act on the current manager and do
 * nothing useful before loadAd or after destroy, when that reference is null. The listener can be
 * set before or after loadAd, because the bridge reads it on every callback. The constructor and
 * the load, show, destroy and bid-notify methods catch Throwables and report them to CrashHandler
 * instead of throwing.
 */
package io.pelvator.ads.open.interstitial;

import android.app.Activity;
import android.content.Context;

import io.pelvator.ads.AdAvailability;
import io.pelvator.ads.AdLoadSourceListener;
import io.pelvator.ads.ContextHolder;
import io.pelvator.ads.CrashHandler;
import io.pelvator.ads.InterstitialAd;
import io.pelvator.ads.NativeAdResult;
import io.pelvator.ads.ex.PubAdError;

public class PubInterstitialAd extends ContextHolder implements AdLoadSourceListener {
    public String mPlacementId;
    public PubInterstitialAdListener mInterstitialListener;
    private InterstitialAd interstitialLoadManager;

    /**
     * If setContext throws, the error is reported and construction still completes, leaving
     * mPlacementId null.
     */
    public PubInterstitialAd(Context ctx, String placementId) {
        try {
            setContext(ctx);
            mPlacementId = placementId;
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    public void destroy () {
        try {
            // Releases the held activity first, then destroys and drops the manager. After that,
            // isReady returns false and the show and notify calls become no-ops.
            super.destroyActivity();
            if (interstitialLoadManager != null) {
                interstitialLoadManager.destroy();
                interstitialLoadManager = null;
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    public boolean isReady () {
        // This method has no try/catch, so an exception from adLoader.isReady reaches the caller.
        // It returns false when no load was started, after destroy, or while the manager has no
        // adLoader.
        if (interstitialLoadManager != null) {
            AdAvailability adAvailability = interstitialLoadManager.adLoader;
            if (adAvailability != null && adAvailability.isReady()) {
                return true;
            }
        }
        return false;
    }

    public void loadAd() {
        try {
            if (interstitialLoadManager != null) {
                // The previous manager is destroyed before it is replaced, so calling loadAd again
                // discards any ad already loaded, and isReady reports on the new request only.
                interstitialLoadManager.destroy();
            }
            InterstitialAd anyThinkInterstitialManager = new InterstitialAd(getPubContext(), mPlacementId);
            interstitialLoadManager = anyThinkInterstitialManager;
            // The bridge is attached before load() runs, so callbacks raised while loading have a
            // listener to reach.
            anyThinkInterstitialManager.listener = new InterstitialListenerBridge(this);
            interstitialLoadManager.load();
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public void onAdLoadSourceFail(PubAdError pubAdError) {

    }

    @Override
    public void onAdLoadSource(NativeAdResult nativeAdResult) {

    }

    @Override
    public void onAdLoadSourceImpression() {

    }

    @Override
    public void onAdLoadSourceShowFailed(PubAdError pubAdError) {

    }

    @Override
    public void onAdLoadSourceClick() {

    }

    @Override
    public void onAdLoadSourceClosed() {

    }

    @Override
    public void onAdLoadSourceVideoPlayStart() {

    }

    @Override
    public void onAdLoadSourceVideoPlayEnd() {

    }

    @Override
    public void onAdLoadSourceReward() {

    }

    @Override
    public void onAdLoadSourcePlayError(PubAdError adError) {

    }

    /**
     * Forwards the price to the current manager only; before loadAd or after destroy the call is
     * dropped without error.
     */
    public void notifyBidWin(double price) {
        try {
            if (interstitialLoadManager != null) {
                interstitialLoadManager.notifyBidWin(price);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    public void notifyBidLoss() {
        try {
            if (interstitialLoadManager != null) {
                interstitialLoadManager.notifyBidLoss();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    public void setInterstitialListener(PubInterstitialAdListener interstitialAdLoadListener) {
        this.mInterstitialListener = interstitialAdLoadListener;
    }

    /**
     * The inner catch reports failures from AdAvailability.show. When there is no manager or no
     * adLoader, nothing happens and no onAdShowFailed is raised from here.
     */
    public void show (Activity activity) {
        try {
            if (interstitialLoadManager != null) {
                try {
                    AdAvailability mediationManager = interstitialLoadManager.adLoader;
                    if (mediationManager != null) {
                        mediationManager.show(activity);
                    }
                } catch (Throwable th2) {
                    CrashHandler.reportException(th2);
                }
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
