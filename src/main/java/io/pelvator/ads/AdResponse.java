/*
 * Forwards a native ad's listener callbacks to an AdSourceEventReporter. "Shown" becomes onEnter,
 * and click, close and impression go to the matching reporter methods.
 */
package io.pelvator.ads;

/**
 * Hands a native ad's events (AdStateListener) to the source's event reporter.
 */
public final class AdResponse implements AdStateListener {
    public final AdSourceEventReporter reporter;

    public AdResponse(AdSourceEventReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onAdShown() {
        reporter.onEnter();
    }

    @Override
    public void onAdClick(String deeplink, String ldpUrl) {
        // The deeplink and landing page URL are not passed on.
        reporter.onAdClick();
    }

    @Override
    public void onAdClosed() {
        reporter.onAdClosed();
    }

    @Override
    public void onAdImpression() {
        reporter.onAdImpression();
    }
}
