/*
 * Sizes the interstitial's ad view and attaches it to the activity's root layout. It runs as a
 * posted task, after the root has been measured, so getWidth and getHeight return real sizes.
 * Full-screen mode fills the root on a white background; otherwise the ad takes three quarters of
 * the root's width or height, depending on orientation. Any failure is reported and ends the
 * activity.
 */
package io.pelvator.ads.api.interstitial;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;

import io.pelvator.ads.CrashHandler;
import io.pelvator.ads.ViewUtils;
import io.pelvator.ads.base.log.PubLog;

public final class AdLayoutRunnable implements Runnable {

    public final CustomInterstitialActivity activity;
    public final FrameLayout layout;

    public AdLayoutRunnable(CustomInterstitialActivity activity, FrameLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public final void run() {
        try {
            FrameLayout.LayoutParams params;
            if (CustomInterstitialActivity.fullScreen) {
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                layout.setBackgroundColor(Color.WHITE);
            } else {
                // One eighth of the width, used as the top and bottom margin in the width-limited
                // case, e.g. a 1080 px root gives an 810 px wide ad with 135 px above and below.
                int margin = layout.getWidth() / 8;
                // Value 0 is a portrait request (initOrientation maps only 1 to landscape), so the
                // width is capped and the height wraps; any other value caps the height instead.
                if (CustomInterstitialActivity.orientation == 0) {
                    params = new FrameLayout.LayoutParams(layout.getWidth() * 3 / 4, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                    params.setMargins(0, margin, 0, margin);
                } else {
                    params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, layout.getHeight() * 3 / 4, Gravity.CENTER);
                }
            }
            activity.adView.setLayoutParams(params);
            if (layout != null && activity.adView != null) {
                // The view is detached first because addView throws when the child already has a
                // parent.
                ViewUtils.removeFromParent(activity.adView);
                layout.addView(activity.adView);
            }
            if (PubLog.debugEnabled) {
                PubLog.logMessage("CustomInterstitialActivity  mAdview getWidth=" + activity.adView.getWidth() + " getHeight=" + activity.adView.getHeight() + " isFullScreen=" + CustomInterstitialActivity.fullScreen);
                PubLog.logMessage("CustomInterstitialActivity  p_ad_root getWidth=" + layout.getWidth() + " getHeight=" + layout.getHeight());
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
            // Without the ad the activity would show only its dim backdrop, so it closes.
            activity.finish();
        }
    }

}
