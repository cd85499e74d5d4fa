package io.pelvator.ads;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps a native view's callbacks so the ad's own bookkeeping runs before the outer listener is
 * told. Every callback catches Throwable, so a failing listener never reaches the view.
 */
public final class CustomNativeShowListener implements AdStateListener {
    public final NativeAdImpl ad;
    public final AdStateListener listener;

    public CustomNativeShowListener(NativeAdImpl nativeAdImpl, AdStateListener adStateListener) {
        this.ad = nativeAdImpl;
        this.listener = adStateListener;
    }

    @Override
    public final void onAdReady() {
        try {
            AdStateListener adStateListener = this.listener;
            if (adStateListener != null) {
                adStateListener.onAdReady();
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    @Override
    public final void onAdShow() {
        try {
            NativeAdImpl nativeAdImpl = this.ad;
            // Runs before the outer listener hears onAdShow, using the ad's current videoModel.
            AdxEventVideoAction.dispatchCloseEvent(nativeAdImpl.videoModel);
            AdStateListener adStateListener = this.listener;
            if (adStateListener != null) {
                adStateListener.onAdShow();
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    @Override
    public final void onAdClose() {
        try {
            NativeAdImpl nativeAdImpl = this.ad;
            // If impressionSent is null, nothing is reported and the listener is not called at
            // all.
            AtomicBoolean atomicBoolean = nativeAdImpl.impressionSent;
            if (atomicBoolean != null) {
                // The flag allows the impression to be reported once; later close callbacks
                // neither report again nor reach the listener.
                if (atomicBoolean.compareAndSet(false, true)) {
                    nativeAdImpl.reportImpression();
                    AdStateListener adStateListener = this.listener;
                    if (adStateListener != null) {
                        adStateListener.onAdClose();
                    }
                }
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    @Override
    public final void onAdEvent(String str, String str2) {
        try {
            // The ad handles the click before the outer listener receives the same pair of
            // strings.
            this.ad.handleAdClick(str, str2);
            AdStateListener adStateListener = this.listener;
            if (adStateListener != null) {
                adStateListener.onAdEvent(str, str2);
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }
}
