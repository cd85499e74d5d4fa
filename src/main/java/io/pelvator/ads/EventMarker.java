package io.pelvator.ads;

/**
 * Told when the user mutes (true) or unmutes (false) the video.
 */
public interface EventMarker {
    void onVolumeChanged(boolean noVolume);
}
