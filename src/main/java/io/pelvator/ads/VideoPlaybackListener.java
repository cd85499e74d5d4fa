package io.pelvator.ads;

import io.pelvator.ads.api.vast.VideoAdEvent;

/**
 * The player's callbacks to the ad: progress, error, resume, load, pause, tracked events and
 * completion.
 */
public interface VideoPlaybackListener {
    void onProgressUpdate(int current, int total);

    void onVideoError(int errorCode, int extraCode);

    void onVideoResume();

    void onVideoLoad();

    void onVideoPause();

    void onAdVideoEvent(VideoAdEvent.Event event);

    void onVideoComplete();
}
