/*
 * Relays each splash callback to the listener currently stored on the owning PubSplashAd, looking
 * it up anew on every event rather than capturing it once. A missing listener makes the event a
 * no-op. Any Throwable from the publisher's listener is reported to CrashHandler, so it cannot
 * propagate back into the loader that raised the callback.
 */
package io.pelvator.ads.open.splash;

import io.pelvator.ads.ex.PubAdError;
import io.pelvator.ads.ex.PubAdInfo;
import io.pelvator.ads.CrashHandler;

public final class SplashListenerForwarder implements PubSplashAdListener {
    /**
     * Holding the ad rather than its listener lets setSplashListener calls made after loadAd take
     * effect for later events.
     */
    public final PubSplashAd ad;

    public SplashListenerForwarder(PubSplashAd pubSplashAd) {
        this.ad = pubSplashAd;
    }

    @Override
    public final void onAdClicked() {
        try {
            // Reading the field into a local keeps the null check and the call on the same
            // reference, even if the listener is swapped between them.
            PubSplashAdListener listener = this.ad.splashAdListener;
            if (listener != null) {
                listener.onAdClicked();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public final void onAdClosed() {
        try {
            PubSplashAdListener listener = this.ad.splashAdListener;
            if (listener != null) {
                listener.onAdClosed();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public final void onAdImpression() {
        try {
            PubSplashAdListener listener = this.ad.splashAdListener;
            if (listener != null) {
                listener.onAdImpression();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public final void onAdLoadFailed(PubAdError pubAdError) {
        try {
            PubSplashAdListener listener = this.ad.splashAdListener;
            if (listener != null) {
                listener.onAdLoadFailed(pubAdError);
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    @Override
    public final void onAdLoaded(PubAdInfo pubAdInfo) {
        try {
            PubSplashAdListener listener = this.ad.splashAdListener;
            if (listener != null) {
                listener.onAdLoaded(pubAdInfo);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public final void onAdShowFailed(PubAdError pubAdError) {
        try {
            PubSplashAdListener listener = this.ad.splashAdListener;
            if (listener != null) {
                listener.onAdShowFailed(pubAdError);
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }
}
