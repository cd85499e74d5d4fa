package io.pelvator.ads;

/**
 * An ad view its activity tears down when it is destroyed.
 */
public interface Destroyable {
    void prepareView();
}
