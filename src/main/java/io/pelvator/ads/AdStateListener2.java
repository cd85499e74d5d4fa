package io.pelvator.ads;

public final class AdStateListener2 implements AdCallback {

    public final AdLoader owner;

    public AdStateListener2(AdLoader owner) {
        this.owner = owner;
    }

    /**
     * On success, forwards the loader's stored event type and data to the state listener, if one
     * is set. Failure is ignored.
     */
    @Override
    public final void onSuccess() {
        AdLoader loader = owner;
        AdStateListener listener = loader.stateListener;
        if (listener != null) {
            listener.onAdEvent(loader.eventType, loader.eventData);
        }

    }

    @Override
    public final void onFailure(String str) {
    }
}
