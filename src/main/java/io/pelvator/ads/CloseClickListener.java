/*
 * Handles a click on a native ad's close view by passing the close to the show listener held by
 * the CustomNativeExposure's ad listener.
 */
package io.pelvator.ads;

import android.view.View;

import io.pelvator.ads.base.log.PubLog;

/**
 * Close handler for one native ad's close view: the ad's listener hears the close.
 */
public final class CloseClickListener implements View.OnClickListener {
    public final CustomNativeExposure exposureUtil;
    public final int position;

    public CloseClickListener(CustomNativeExposure customNativeExposure, int position) {
        this.exposureUtil = customNativeExposure;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        try {
            // position is used only in this log line; the same listener is told whichever position
            // was clicked.
            PubLog.logMessage("CustomNativeExposureUtil closeview position= " + this.position);
            AdDestroyer adDestroyer = this.exposureUtil.mNativeAdListener;
            // Nothing is told if the ad listener or its show listener has not been set.
            if (adDestroyer != null && adDestroyer.holder.showListener != null) {
                adDestroyer.holder.showListener.onAdClosed();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
