/*
 * Forwards the ad view's events to CustomInterstitialActivity's static callback. It reads the
 * callback when each event arrives, so events after onDestroy has nulled it are dropped. Each call
 * is guarded, and a throwing callback is reported rather than propagated into the ad view. Close
 * events instead finish the activity, whose onDestroy then delivers onClosed.
 */
package io.pelvator.ads.api.interstitial;

import io.pelvator.ads.BannerEventListener;
import io.pelvator.ads.CrashHandler;

public final class CustomInterstitialListener implements BannerEventListener {

    public final CustomInterstitialActivity activity;

    public CustomInterstitialListener(CustomInterstitialActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onEnter() {
        try {
            if (CustomInterstitialActivity.callback != null) {
                CustomInterstitialActivity.callback.onEnter();
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    @Override
    public final void onImpression() {
        try {
            if (CustomInterstitialActivity.callback != null) {
                CustomInterstitialActivity.callback.onImpression();
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    @Override
    public final void onClosed() {
        // The callback is not called here; onDestroy calls it, so it fires once per close.
        activity.finish();
    }

    @Override
    public final void onShowFailed(String code, String message) {
        try {
            if (CustomInterstitialActivity.callback != null) {
                CustomInterstitialActivity.callback.onShowFailed(code, message);
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    @Override
    public final void onClick(String deeplink, String ldpUrl) {
        try {
            if (CustomInterstitialActivity.callback != null) {
                CustomInterstitialActivity.callback.onClick(deeplink, ldpUrl);
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

}
