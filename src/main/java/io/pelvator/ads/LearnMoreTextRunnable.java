/*
 * Runnable that sets the splash ad's learn-more TextView to the localized pub_custom_ad_learn_more
 * string. It does nothing when that view is not assigned.
 */
package io.pelvator.ads;

import android.content.res.Resources;
import android.widget.TextView;

public final class LearnMoreTextRunnable implements Runnable {

    public final SplashAdView nativeAdView;

    public LearnMoreTextRunnable(SplashAdView nativeAdContainer) {
        this.nativeAdView = nativeAdContainer;
    }

    @Override
    public final void run() {
        try {
            // The field is read when the task runs, not when it is created, so a view assigned
            // after construction is still updated.
            TextView learnMoreView = nativeAdView.learnMoreView;
            if (learnMoreView != null) {
                Resources resources = nativeAdView.getResources();
                learnMoreView.setText(resources.getString(R.string.pub_custom_ad_learn_more));
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
