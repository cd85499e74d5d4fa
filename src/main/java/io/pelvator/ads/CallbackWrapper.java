/*
 * Wraps an AdStateListener so that each event first updates the owning OwnerAd where needed and
 * then reaches the delegate. Every exception is reported, not thrown. A close first dispatches the
 * video model's close event, and an impression passes at most once per closeFlag.
 */
package io.pelvator.ads;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CallbackWrapper implements AdStateListener {
    public final OwnerAd ownerAd;
    public final AdStateListener delegate;

    public CallbackWrapper(OwnerAd ownerAd, AdStateListener delegate) {
        super();
        this.ownerAd = ownerAd;
        this.delegate = delegate;
    }

    @Override
    public final void onAdShown() {
        try {
            if (delegate != null) {
                delegate.onAdShown();
            }
        } catch (Throwable err) {
            CrashHandler.reportException(err);
        }
    }

    @Override
    public final void onAdClosed() {
        try {
            // The close event is dispatched before the delegate hears of the close, even when
            // there is no delegate.
            AdxEventVideoAction.dispatchCloseEvent(ownerAd.videoModel);
            if (delegate != null) {
                delegate.onAdClosed();
            }
        } catch (Throwable err) {
            CrashHandler.reportException(err);
        }
    }

    @Override
    public final void onAdImpression() {
        try {
            AtomicBoolean closeFlag = ownerAd.closeFlag;
            // Only the call that switches closeFlag from false to true runs handleClose and
            // forwards the impression; repeats, and all calls when the flag is missing, are
            // dropped.
            if (closeFlag != null && closeFlag.compareAndSet(false, true)) {
                ownerAd.handleClose();
                if (delegate != null) {
                    delegate.onAdImpression();
                }
            }
        } catch (Throwable err) {
            CrashHandler.reportException(err);
        }
    }

    @Override
    public final void onAdClick(String deeplink, String ldpUrl) {
        try {
            // The owner sees the deeplink before the delegate does.
            ownerAd.handleEvent(deeplink, ldpUrl);
            if (delegate != null) {
                delegate.onAdClick(deeplink, ldpUrl);
            }
        } catch (Throwable err) {
            CrashHandler.reportException(err);
        }
    }
}
