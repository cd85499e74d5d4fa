/*
 * Scroll listener that recomputes exposure for the BaseAdView on every scroll change and feeds the
 * result straight into updateExposure. It has no exception handling, so errors propagate to the
 * view tree dispatch.
 */
package io.pelvator.ads;

import android.view.ViewTreeObserver;

import io.pelvator.ads.base.log.PubLog;

public final class ScrollExposureListener implements ViewTreeObserver.OnScrollChangedListener {
    public final BaseAdView view;


    public ScrollExposureListener(BaseAdView view) {
        this.view = view;
    }

    @Override
    public final void onScrollChanged() {
        if (PubLog.debugEnabled) {
            PubLog.logMessage("BaseAdExposureView onScrollChanged");
        }
        view.updateExposure(view.checkExposure());
    }
}
