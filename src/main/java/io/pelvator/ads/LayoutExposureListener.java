/*
 * Global layout listener that reports the exposure as visible on every layout pass. It does so
 * only while ActivityVisibilityCallbacks has left the enabled flag true.
 */
package io.pelvator.ads;

import android.view.ViewTreeObserver;

public final class LayoutExposureListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final CustomNativeExposure exposure;


    public LayoutExposureListener(CustomNativeExposure exposure) {
        this.exposure = exposure;
    }

    @Override
    public final void onGlobalLayout() {
        if(exposure.enabled) {
            exposure.handleVisibility(true);
        }

    }
}
