package io.pelvator.ads;

/**
 * Implemented by media containers that can start playback. AdDisplayTask checks for it before
 * rendering.
 */
public interface MainUiControl {

    void startPlay();

    void setMianUIClick(AdCallback callback);
}
