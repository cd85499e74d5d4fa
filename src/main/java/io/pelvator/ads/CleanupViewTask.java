package io.pelvator.ads;

import android.view.View;

/**
 * Releases the ad view's resources, then removes its children. Unlike ClearChildViewsTask,
 * videoView keeps its reference.
 */
public final class CleanupViewTask implements Runnable {
    public final SplashAdView adView;

    public CleanupViewTask(SplashAdView adView) {
        this.adView = adView;
    }

    @Override
    public final void run() {
        try {
            this.adView.release();
            View contentView = this.adView.videoView;

            if (contentView instanceof MainUiControl) {
                ((MainUiControl) contentView).release();
            }

            this.adView.removeAllViews();
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
