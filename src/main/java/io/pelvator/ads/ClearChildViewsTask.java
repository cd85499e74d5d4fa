package io.pelvator.ads;

import android.view.View;

/**
 * Empties the container. content is cleared only when it is a MainUiControl, and it is released
 * first.
 */
public final class ClearChildViewsTask implements Runnable {
    public final BaseAdView container;

    public ClearChildViewsTask(BaseAdView container) {
        this.container = container;
    }

    @Override
    public final void run() {
        try {
            View view = this.container.videoView;
            if (view instanceof MainUiControl) {
                ((MainUiControl) view).release();
                this.container.videoView = null;
            }
            // removeAllViews changes the view hierarchy, so this task must run on the main thread.
            this.container.removeAllViews();
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
