/*
 * Relays player clicks from a CustomInterstitialView to that view's BannerEventListener. The
 * listener is read at each event, so a null listener simply drops the click.
 */
package io.pelvator.ads;

public final class PlayerEventForwarder implements AdCallback {
    public final CustomInterstitialView owner;

    public PlayerEventForwarder(CustomInterstitialView customInterstitialView) {
        owner = customInterstitialView;


    }

    @Override
    public final void onUrlClick(String url) {
        try {
            BannerEventListener callback = owner.listener;
            if (callback != null) {
                // A link click is sent with no deeplink and the link as the landing URL.
                callback.onClick("", url);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    /**
     * A plain click reports the view's own deeplink and landing URL, unlike a link click, which
     * carries the clicked URL.
     */
    @Override
    public final void onClick() {
        try {
            BannerEventListener listener = owner.listener;
            if (listener != null) {
                listener.onClick(owner.deeplink, owner.ldpUrl);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
