package io.pelvator.ads;

/**
 * Lifecycle callbacks for one ad: ready, named events with a string value, show and close.
 */
public interface AdStateListener {

    void onAdReady();

    void onAdEvent(String name, String value);

    void onAdShow();

    void onAdClose();

}
