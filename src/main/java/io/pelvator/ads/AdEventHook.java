package io.pelvator.ads;

/**
 * Shows or hides the video's loading indicator.
 */
public interface AdEventHook {
    void setProgressIconVisible(boolean visible);
}
