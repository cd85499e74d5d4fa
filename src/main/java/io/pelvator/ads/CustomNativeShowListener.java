/*
 * Sits between a native ad's view and an outer AdStateListener. Each event first runs the ad's own
 * bookkeeping through NativeAdImpl, then goes to the outer listener if one exists. Impressions are
 * gated by the ad's impressionSent flag: at most one is reported and forwarded per flag, and none
 * when the flag is null. Shown events pass straight through, and a null outer listener only drops
 * the forwarding.
 */
package io.pelvator.ads;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CustomNativeShowListener implements AdStateListener {
    public final NativeAdImpl ad;
    public final AdStateListener listener;

    public CustomNativeShowListener(NativeAdImpl nativeAdImpl, AdStateListener adStateListener) {
        this.ad = nativeAdImpl;
        this.listener = adStateListener;
    }

    @Override
    public final void onAdShown() {
        try {
            AdStateListener adStateListener = this.listener;
            if (adStateListener != null) {
                adStateListener.onAdShown();
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    @Override
    public final void onAdClosed() {
        try {
            NativeAdImpl nativeAdImpl = this.ad;
            // Runs before the outer listener hears onAdClosed, using the ad's current videoModel.
            AdxEventVideoAction.dispatchCloseEvent(nativeAdImpl.videoModel);
            AdStateListener adStateListener = this.listener;
            if (adStateListener != null) {
                adStateListener.onAdClosed();
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    @Override
    public final void onAdImpression() {
        try {
            NativeAdImpl nativeAdImpl = this.ad;
            AtomicBoolean atomicBoolean = nativeAdImpl.impressionSent;
            // A null flag skips both the ad's own impression report and the forward.
            if (atomicBoolean != null) {
                // compareAndSet checks and sets in one atomic step, so two impressions racing on
                // different threads still produce a single reportImpression call.
                if (atomicBoolean.compareAndSet(false, true)) {
                    nativeAdImpl.reportImpression();
                    AdStateListener adStateListener = this.listener;
                    if (adStateListener != null) {
                        adStateListener.onAdImpression();
                    }
                }
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    @Override
    public final void onAdClick(String deeplink, String ldpUrl) {
        try {
            // The ad's handleAdClick runs before the outer listener is told, with the same
            // deeplink and landing URL.
            this.ad.handleAdClick(deeplink, ldpUrl);
            AdStateListener adStateListener = this.listener;
            if (adStateListener != null) {
                adStateListener.onAdClick(deeplink, ldpUrl);
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }
}
