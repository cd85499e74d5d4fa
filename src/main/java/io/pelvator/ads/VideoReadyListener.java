package io.pelvator.ads;

/**
 * The result of getting a video ready: it can play, or it failed.
 */
public interface VideoReadyListener {
    void onVideoReady();

    void onRenderFailure(AdBaseError error);
}
