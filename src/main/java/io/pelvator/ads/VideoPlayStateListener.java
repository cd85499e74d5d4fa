package io.pelvator.ads;

/**
 * The video ad's play state as the load manager hears it.
 */
public interface VideoPlayStateListener {
    void onVideoError(int what, int extra);

    void onVideoStart();

    void onVideoComplete();
}
