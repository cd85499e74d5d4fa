package io.pelvator.ads;

/**
 * ViewStateListener maps onAdFirstVisible to onAdShow and onAdDisplayed to onAdImpression.
 */
public interface ViewEventListener {
    void onAdFirstVisible();

    void onAdDisplayed();
}
