/*
 * Main-thread teardown for a BaseAdView: it releases its video view when that view supports
 * release and then removes all child views.
 */
package io.pelvator.ads;

import android.view.View;

public final class ViewCleanupTask implements Runnable {
    public final BaseAdView container;

    public ViewCleanupTask(BaseAdView renderActivity) {
        this.container = renderActivity;
    }

    @Override
    public final void run() {
        try {
            View videoView = container.videoView;
            // Only a MainUiControl is released and unset. Any other video view stays referenced
            // but is still detached by removeAllViews.
            if (videoView instanceof MainUiControl) {
                ((MainUiControl) videoView).release();
                container.videoView = null;
            }

            container.removeAllViews();
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
    }
}
