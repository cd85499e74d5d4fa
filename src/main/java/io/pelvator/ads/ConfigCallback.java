package io.pelvator.ads;

/**
 * Told once the SDK config is in ConfigHolder, or why it could not be had.
 */
public interface ConfigCallback extends AdTag2 {
    void onConfigLoaded();

    void onConfigFailed(AdBaseError error);
}
