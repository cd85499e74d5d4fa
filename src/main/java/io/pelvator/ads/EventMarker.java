package io.pelvator.ads;

/**
 * Declares no methods.
 */
public interface EventMarker {
}
