/*
 * Handles clicks on a native ad view. If the exposure helper holds a listener, it destroys that
 * ad's media container, then reports the click with the holder's deeplink and ldp to its show
 * listener.
 */
package io.pelvator.ads;

import android.view.View;

import io.pelvator.ads.base.log.PubLog;

public final class ExposureClickListener implements View.OnClickListener {
    public final CustomNativeExposure exposureUtil;
    /**
     * The position only appears in the debug log.
     */
    public final int position;

    public ExposureClickListener(CustomNativeExposure customNativeExposure, int position) {
        this.exposureUtil = customNativeExposure;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("CustomNativeExposureUtil clickview position= " + this.position);
            }
            AdDestroyer adDestroyer = this.exposureUtil.mNativeAdListener;
            if (adDestroyer != null) {
                // A destroyAd failure also skips the click report, since both calls share this try
                // block.
                try {
                    NativeAdContainer nativeAdContainer = adDestroyer.holder.mediaContainer;
                    if (nativeAdContainer != null) {
                        nativeAdContainer.destroyAd();
                    }
                    NativeAdDataImpl nativeAdDataImpl = adDestroyer.holder;
                    // A missing show listener ends the click without any report.
                    CallbackWrapper callbackWrapper = nativeAdDataImpl.showListener;
                    if (callbackWrapper != null) {
                        callbackWrapper.onAdClick(nativeAdDataImpl.deeplink, nativeAdDataImpl.ldp);
                    }
                } catch (Throwable e) {
                    CrashHandler.reportException(e);
                }
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
