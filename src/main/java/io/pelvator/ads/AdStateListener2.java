package io.pelvator.ads;

public final class AdStateListener2 implements AdCallback {

    public final CustomNativeView owner;

    public AdStateListener2(CustomNativeView owner) {
        this.owner = owner;
    }

    /**
     * On success, forwards the loader's stored event type and data to the state listener, if one
     * is set. Failure is ignored.
     */
    @Override
    public final void onSuccess() {
        CustomNativeView loader = owner;
        AdStateListener listener = loader.adListener;
        if (listener != null) {
            listener.onAdClick(loader.deeplink, loader.ldpUrl);
        }

    }

    @Override
    public final void onFailure(String str) {
    }
}
