/*
 * Wraps an AdCallback so clicks reach the delegate only when it is non-null, and any exception it
 * throws is reported instead of propagated. URL clicks are ignored.
 */
package io.pelvator.ads;

public final class ForwardingAdListener implements AdCallback {
    public final AdCallback delegate;

    public ForwardingAdListener(AdCallback loader) {
        this.delegate = loader;
    }

    @Override
    public void onClick() {
        try {
            if (this.delegate != null) {
                this.delegate.onClick();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public void onUrlClick(String s) {

    }
}
