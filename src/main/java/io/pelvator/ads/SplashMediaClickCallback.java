/*
 * Forwards clicks from the splash media view to the owner's actionCallback. Unlike
 * SplashClickListener, it neither checks nor clears owner.clickable, so every media click is
 * passed on.
 */
package io.pelvator.ads;

public final class SplashMediaClickCallback implements AdCallback {
    public final SplashAdView owner;

    public SplashMediaClickCallback(SplashAdView owner) {
        this.owner = owner;
    }

    /**
     * Forwards the deeplink and landing URL already stored on the owner. Callback exceptions are reported,
     * not thrown.
     */
    @Override
    public final void onClick() {
        try {
            if (null != owner.actionCallback) {
                owner.actionCallback.onAdClick(owner.deeplink, owner.ldpUrl);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }

    @Override
    public final void onUrlClick(String url) {
        try {
            if (null != owner.actionCallback) {
                // A URL click sends an empty deeplink, with the clicked URL as the landing URL.
                owner.actionCallback.onAdClick("", url);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }

}
