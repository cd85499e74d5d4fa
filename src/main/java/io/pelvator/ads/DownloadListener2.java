package io.pelvator.ads;

/**
 * Marker type with no methods. Holders cast it to a concrete callback such as VideoReadyCallback
 * before use.
 */
public interface DownloadListener2 {
}
