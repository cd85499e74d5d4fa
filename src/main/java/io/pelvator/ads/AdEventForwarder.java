/*
 * Forwards display events from a CustomInterstitialView to that view's BannerEventListener. The
 * listener is read from the view on each call, so a listener set or cleared later is picked up.
 * Every exception goes to CrashHandler instead of propagating.
 */
package io.pelvator.ads;

import android.view.View;

public final class AdEventForwarder implements ViewEventListener {
    public final CustomInterstitialView source;

    public AdEventForwarder(CustomInterstitialView customInterstitialView) {
        this.source = customInterstitialView;
    }

    @Override
    public final void onAdDisplayed() {
        try {
            BannerEventListener bannerEventListener = this.source.listener;
            if (bannerEventListener != null) {
                bannerEventListener.onImpression();
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    @Override
    public final void onAdFirstVisible() {
        try {
            BannerEventListener bannerEventListener = this.source.listener;
            if (bannerEventListener != null) {
                bannerEventListener.onEnter();
            }
            // Only a PubWebView held in videoView gets its settings configured, and only after
            // onEnter has been delivered; other view types are left as they are.
            try {
                View view = this.source.videoView;
                if (view instanceof PubWebView) {
                    ((PubWebView) view).configureSettings();
                }
            } catch (Throwable th) {
                CrashHandler.reportException(th);
            }
        } catch (Throwable th2) {
            CrashHandler.reportException(th2);
        }
    }
}
