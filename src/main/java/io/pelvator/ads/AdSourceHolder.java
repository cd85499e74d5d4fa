/*
 * Holds one AdSourceBase in a final field set at construction.
 */
package io.pelvator.ads;

public final class AdSourceHolder {
    public final AdSourceBase source;

    public AdSourceHolder(AdSourceBase source) {
        this.source = source;
    }
}
