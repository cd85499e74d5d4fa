/*
 * Forwards view visibility events to a native view's ad listener. A display becomes an impression
 * and the first visible moment becomes a shown event; a null listener is skipped.
 */
package io.pelvator.ads;

public final class BannerEventForwarder implements ViewEventListener {
    public final CustomNativeView owner;

    public BannerEventForwarder(CustomNativeView view) {
        owner = view;
    }

    @Override
    public final void onAdDisplayed() {
        try {
            if (owner.adListener != null) {
                owner.adListener.onAdImpression();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public final void onAdFirstVisible() {
        try {
            // The listener runs first; if it throws, the web view setup below is skipped by the
            // shared catch.
            if (owner.adListener != null) {
                owner.adListener.onAdShown();
            }
            // A web ad loads its page once it is first seen.
            if (owner.videoView instanceof PubWebView) {
                ((PubWebView) owner.videoView).configureSettings();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
