package io.pelvator.ads;

import android.view.View;

/**
 * Releases the ad view's resources, then removes its children. Unlike ClearChildViewsTask,
 * currentView keeps its reference.
 */
public final class CleanupViewTask implements Runnable {
    public final NativeAdContainer2 adView;

    public CleanupViewTask(NativeAdContainer2 adView) {
        this.adView = adView;
    }

    @Override
    public final void run() {
        try {
            this.adView.releaseResources();
            View contentView = this.adView.currentView;

            if (contentView instanceof MainUiControl) {
                ((MainUiControl) contentView).startPlay();
            }

            this.adView.removeAllViews();
        } catch (Throwable e) {
            ErrorLogger.reportException(e);
        }
    }
}
