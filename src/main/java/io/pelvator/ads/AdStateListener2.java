package io.pelvator.ads;

public final class AdStateListener2 implements AdCallback {

    public final CustomNativeView owner;

    public AdStateListener2(CustomNativeView owner) {
        this.owner = owner;
    }

    /**
     * On a click, forwards the loader's stored deeplink and landing URL to the state listener, if
     * one is set. A link click is ignored.
     */
    @Override
    public final void onClick() {
        CustomNativeView loader = owner;
        AdStateListener listener = loader.adListener;
        if (listener != null) {
            listener.onAdClick(loader.deeplink, loader.ldpUrl);
        }

    }

    @Override
    public final void onUrlClick(String str) {
    }
}
