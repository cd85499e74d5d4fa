/*
 * Runnable wrapper that calls checkExposure on the given BaseAdView once. It discards the result
 * and reports any exception to CrashHandler.
 */
package io.pelvator.ads;

public final class ExposureCheckTask implements Runnable {


    public final BaseAdView exposureView;

    public ExposureCheckTask(BaseAdView exposureView) {
        this.exposureView = exposureView;

    }

    @Override
    public final void run() {
        try {
            exposureView.checkExposure();
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
