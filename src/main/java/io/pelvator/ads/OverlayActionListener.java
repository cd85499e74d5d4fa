/*
 * Forwards overlay view events from an OpenAdSource to its AdShowListener. The listener is read
 * fresh on each event, so one set or cleared later is honoured and a null one is skipped.
 */
package io.pelvator.ads;

import android.view.View;

/**
 * Maps overlay events onto the source's show listener: displayed becomes onImpression and finished
 * becomes onShown.
 */
public final class OverlayActionListener implements ViewEventListener {
    public final OpenAdSource owner;

    public OverlayActionListener(OpenAdSource openAdSource) {
        owner = openAdSource;
    }

    @Override
    public final void onAdDisplayed() {
        try {
            AdShowListener tmpListener = owner.showListener;
            if (tmpListener != null) {
                tmpListener.onImpression();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    /**
     * After onShown, configureSettings is applied when the source's videoView is a PubWebView.
     * This step sits in its own try, so a failure there is reported separately and the listener
     * call has already happened.
     */
    @Override
    public final void onAdFirstVisible() {
        try {
            AdShowListener tmpListener = owner.showListener;
            if (tmpListener != null) {
                tmpListener.onShown();
            }
            BaseAdView baseView = owner;
            try {
                View adView = baseView.videoView;
                if (adView instanceof PubWebView) {
                    ((PubWebView) adView).configureSettings();
                }
            } catch (Throwable e) {
                CrashHandler.reportException(e);
            }

        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
