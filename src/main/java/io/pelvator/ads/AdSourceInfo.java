/*
 * An ad source's id, tag and priority, fixed at construction, plus a mutable extraInfo string.
 */
package io.pelvator.ads;

public final class AdSourceInfo {
    public final String adId;
    public final String tag;
    public final int priority;
    public String extraInfo = "";

    public AdSourceInfo(String adId, int priority, String tag) {
        this.priority = priority;
        this.adId = adId;
        this.tag = tag;
    }
}
