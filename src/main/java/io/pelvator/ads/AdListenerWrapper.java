/*
 * Forwards AdShowListener callbacks one-to-one to an AdSourceEventReporter, mapping onShown to
 * onEnter and onClose to onAdClosed. Nothing here catches exceptions, so any exception from the
 * reporter propagates to the caller.
 */
package io.pelvator.ads;

/**
 * 将 AdShowListener 回调转发给 AdSourceEventReporter 的封装类。
 */
public final class AdListenerWrapper implements AdShowListener {

    public final AdSourceEventReporter adapter;

    public AdListenerWrapper(AdSourceEventReporter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(String deeplink, String ldpUrl) {
        adapter.onAdClick();
    }

    @Override
    public final void onImpression() {
        adapter.onAdImpression();
    }

    @Override
    public final void onClose() {
        adapter.onAdClosed();
    }

    @Override
    public final void onShown() {
        adapter.onEnter();
    }
}
