package io.pelvator.ads;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps a delegate. The owner's handling runs before each forwarded callback, and a null delegate
 * is skipped.
 */
public final class CallbackWrapper implements AdStateListener {
    public final OwnerAd ownerAd;
    public final AdStateListener delegate;

    public CallbackWrapper(OwnerAd ownerAd, AdStateListener delegate) {
        super();
        this.ownerAd = ownerAd;
        this.delegate = delegate;
    }

    @Override
    public final void onAdReady() {
        try {
            if (delegate != null) {
                delegate.onAdReady();
            }
        } catch (Throwable err) {
            CrashHandler.reportException(err);
        }
    }

    @Override
    public final void onAdShow() {
        try {
            AdxEventVideoAction.dispatchCloseEvent(ownerAd.videoModel);
            if (delegate != null) {
                delegate.onAdShow();
            }
        } catch (Throwable err) {
            CrashHandler.reportException(err);
        }
    }

    @Override
    public final void onAdClose() {
        try {
            AtomicBoolean closeFlag = ownerAd.closeFlag;
            // closeFlag makes close handling run at most once. If the flag is null, close is never
            // handled.
            if (closeFlag != null && closeFlag.compareAndSet(false, true)) {
                ownerAd.handleClose();
                if (delegate != null) {
                    delegate.onAdClose();
                }
            }
        } catch (Throwable err) {
            CrashHandler.reportException(err);
        }
    }

    @Override
    public final void onAdEvent(String event, String message) {
        try {
            // The owner sees the event before the delegate does.
            ownerAd.handleEvent(event, message);
            if (delegate != null) {
                delegate.onAdEvent(event, message);
            }
        } catch (Throwable err) {
            CrashHandler.reportException(err);
        }
    }
}
