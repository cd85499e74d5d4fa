package io.pelvator.ads;

/**
 * Declares no methods, so implementing it adds no callbacks.
 */
public interface VideoPlaybackListener {
}
