package io.pelvator.ads;

public final class AdActionCallback2 implements AdCallback {
    public final NativeAdContainer2 owner;

    public AdActionCallback2(NativeAdContainer2 owner) {
        this.owner = owner;
    }

    /**
     * Forwards the code and message already stored on the owner. Callback exceptions are reported,
     * not thrown.
     */
    @Override
    public final void onSuccess() {
        try {
            if (null != owner.actionCallback) {
                owner.actionCallback.onAdClick(owner.deeplink, owner.ldpUrl);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }

    @Override
    public final void onFailure(String error) {
        try {
            if (null != owner.actionCallback) {
                owner.actionCallback.onAdClick("", error);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }

}
