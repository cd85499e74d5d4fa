package io.pelvator.ads;

/**
 * All three flags start false and are independent. Nothing here keeps them mutually exclusive.
 */
public final class FlagSet {
    /**
     * firstQuartile reported
     */
    public boolean firstQuartileSent = false;

    /**
     * midpoint reported
     */
    public boolean midpointSent = false;

    /**
     * thirdQuartile reported
     */
    public boolean thirdQuartileSent = false;
}
