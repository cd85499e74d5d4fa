package io.pelvator.ads;

import android.view.View;

public final class AdClickListener implements View.OnClickListener {
    public final CustomInterstitialView view;

    public AdClickListener(CustomInterstitialView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View clickedView) {
        try {
            // Fires at most once: later clicks are ignored after one is handled, even with no
            // listener. If onClick throws, the flag stays set.
            if (this.view.clickable) {
                CustomInterstitialView interstitialView = this.view;
                if (interstitialView.listener != null) {
                    interstitialView.listener.onClick(interstitialView.deeplink, interstitialView.ldpUrl);
                }
                this.view.clickable = false;
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }
}
