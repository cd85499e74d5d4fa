/*
 * On each scroll change in the observed view tree, asks the tracker whether its rectangle is
 * visible and passes the answer to the tracker's handleVisibility.
 */
package io.pelvator.ads;

import android.view.ViewTreeObserver;

public final class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {
    public final CustomNativeExposure tracker;

    public ScrollChangeListener(CustomNativeExposure tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void onScrollChanged() {
        tracker.handleVisibility(tracker.isRectVisible());
    }
}
