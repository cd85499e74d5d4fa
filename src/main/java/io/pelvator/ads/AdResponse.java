package io.pelvator.ads;

/**
 * Hands a native ad's events (AdStateListener) to the source's event reporter. By what the
 * callers do: onAdReady = shown, onAdClose = impression, onAdEvent = click, onAdShow = closed.
 */
public final class AdResponse implements AdStateListener {
    public final AdSourceEventReporter reporter;

    public AdResponse(AdSourceEventReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onAdReady() {
        reporter.onEnter();
    }

    @Override
    public void onAdEvent(String name, String value) {
        reporter.onAdClick();
    }

    @Override
    public void onAdShow() {
        reporter.onAdClosed();
    }

    @Override
    public void onAdClose() {
        reporter.onAdImpression();
    }
}
