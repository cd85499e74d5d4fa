package io.pelvator.ads;

/**
 * ViewStateListener maps onAdFinished to onAdShow and onAdDisplayed to onAdImpression.
 */
public interface ViewEventListener {
    void onAdFinished();

    void onAdDisplayed();
}
