package io.pelvator.ads;

/**
 * Forwards player results to the interstitial's listener, which is read on each call, so a
 * listener set later is still used.
 */
public final class PlayerEventForwarder implements AdCallback {
    public final CustomInterstitialView owner;

    public PlayerEventForwarder(CustomInterstitialView customInterstitialView) {
        owner = customInterstitialView;


    }

    @Override
    public final void onFailure(String message) {
        try {
            BannerEventListener callback = owner.listener;
            if (callback != null) {
                // A failure is sent with an empty event type and the message as the parameter.
                callback.onClick("", message);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public final void onSuccess() {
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
