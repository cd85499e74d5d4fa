/*
 * Relays each interstitial callback from the loader to the listener currently set on the owning
 * PubInterstitialAd. Each method reads ad.mInterstitialListener at call time and skips silently
 * when it is null. Any Throwable thrown by the app's listener is caught and passed to
 * CrashHandler.reportException instead of reaching the loader.
 */
package io.pelvator.ads.open.interstitial;

import io.pelvator.ads.CrashHandler;
import io.pelvator.ads.ex.PubAdError;
import io.pelvator.ads.ex.PubAdInfo;

public final class InterstitialListenerBridge implements PubInterstitialAdListener {
    /**
     * Because the bridge holds the ad rather than a listener, a listener set or replaced through
     * setInterstitialListener after loadAd still receives later callbacks.
     */
    public final PubInterstitialAd ad;

    public InterstitialListenerBridge(PubInterstitialAd ad) {
        this.ad = ad;
    }

    @Override
    public final void onAdClicked() {
        try {
            // The field is copied into a local once, so the null check and the call use the same
            // reference even if the field is reassigned between them.
            PubInterstitialAdListener mInterstitialListener = ad.mInterstitialListener;
            if (mInterstitialListener != null) {
                mInterstitialListener.onAdClicked();
            }
        } catch (Throwable th) {
            // Catching Throwable also covers Errors, so even a StackOverflowError raised in the
            // app callback is reported here and not rethrown.
            CrashHandler.reportException(th);
        }
    }

    @Override
    public final void onAdClosed() {
        try {
            PubInterstitialAdListener mInterstitialListener = ad.mInterstitialListener;
            if (mInterstitialListener != null) {
                mInterstitialListener.onAdClosed();
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    @Override
    public final void onAdImpression() {
        try {
            PubInterstitialAdListener mInterstitialListener = ad.mInterstitialListener;
            if (mInterstitialListener != null) {
                mInterstitialListener.onAdImpression();
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    @Override
    public final void onAdLoadFailed(PubAdError pubAdError) {
        try {
            PubInterstitialAdListener mInterstitialListener = ad.mInterstitialListener;
            if (mInterstitialListener != null) {
                mInterstitialListener.onAdLoadFailed(pubAdError);
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    @Override
    public final void onAdLoaded(PubAdInfo pubAdInfo) {
        try {
            PubInterstitialAdListener mInterstitialListener = ad.mInterstitialListener;
            if (mInterstitialListener != null) {
                mInterstitialListener.onAdLoaded(pubAdInfo);
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    @Override
    public final void onAdShowFailed(PubAdError pubAdError) {
        try {
            PubInterstitialAdListener mInterstitialListener = ad.mInterstitialListener;
            if (mInterstitialListener != null) {
                mInterstitialListener.onAdShowFailed(pubAdError);
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }
}
