package io.pelvator.ads;

import android.view.View;

/**
 * Maps view display events to actionCallback: onAdFirstVisible reports a show, and onAdDisplayed
 * reports a click.
 */
public final class ViewStateListener implements ViewEventListener {

    public final SplashAdView adView;

    public ViewStateListener(SplashAdView adView) {
        this.adView = adView;
    }

    @Override
    public void onAdFirstVisible() {
        try {
            if (this.adView.actionCallback != null) {
                this.adView.actionCallback.onAdShow();
            }

            try {
                View contentView = this.adView.videoView;
                // Only a PubWebView content view is also told it was shown.
                if (contentView instanceof PubWebView) {
                    ((PubWebView) contentView).configureSettings();
                }
            } catch (Throwable e) {
                CrashHandler.reportException(e);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public void onAdDisplayed() {
        try {
            if (this.adView.actionCallback != null) {
                this.adView.actionCallback.onAdImpression();
            }

            // displayTask is posted to the main thread after the click callback has run.
            MainThreadPoster.post(this.adView.displayTask);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
