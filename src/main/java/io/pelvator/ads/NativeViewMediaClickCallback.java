package io.pelvator.ads;

public final class NativeViewMediaClickCallback implements AdCallback {

    public final CustomNativeView owner;

    public NativeViewMediaClickCallback(CustomNativeView owner) {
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
