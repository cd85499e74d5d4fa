/*
 * Click handler that reports an ad close to the owning splash view's action callback when one is
 * set. Any thrown error goes to the crash reporter instead.
 */
package io.pelvator.ads;

import android.view.View;

public final class ButtonClickListener
        implements View.OnClickListener {
    public final SplashAdView owner;

    public ButtonClickListener(SplashAdView nativeAdContainer2) {
        this.owner = nativeAdContainer2;
    }

    @Override
    public final void onClick(View view) {
        try {
            AdActionCallback actionListener = this.owner.actionCallback;
            if (actionListener != null) {
                actionListener.onAdClose();
            }
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
    }
}
