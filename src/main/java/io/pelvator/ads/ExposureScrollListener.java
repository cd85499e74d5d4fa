/*
 * Rechecks ad exposure on every scroll of the view tree it is attached to, passing the view's
 * checkExposure result straight back into its updateExposure.
 */
package io.pelvator.ads;

import android.view.ViewTreeObserver;

import io.pelvator.ads.base.log.PubLog;

public final class ExposureScrollListener implements ViewTreeObserver.OnScrollChangedListener {

    public final BaseAdExposureView callback;


    public ExposureScrollListener(BaseAdExposureView pCallback) {
        this.callback = pCallback;
    }

    @Override
    public void onScrollChanged() {
        if (PubLog.debugEnabled) {
            PubLog.logMessage("BaseAdExposureView onScrollChanged");
        }
        callback.updateExposure(callback.checkExposure());
    }
}
