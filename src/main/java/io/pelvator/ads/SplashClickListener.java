/*
 * Click handler for the splash view. It forwards the first click's deeplink and landing page URL
 * to the action callback, then clears owner.clickable so later clicks are ignored.
 */
package io.pelvator.ads;

import android.view.View;

public final class SplashClickListener implements View.OnClickListener {
    public final SplashAdView owner;

    public SplashClickListener(SplashAdView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        try {
            if (owner.clickable) {
                if (null != owner.actionCallback) {
                    owner.actionCallback.onAdClick(owner.deeplink, owner.ldpUrl);
                }
                // The flag is cleared even when there is no callback, so the click is still used
                // up.
                owner.clickable = false;
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }
}
