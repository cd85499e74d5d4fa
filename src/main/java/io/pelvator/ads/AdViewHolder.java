/*
 * Holds one ViewManager reference, fixed at construction, for an ad view.
 */
package io.pelvator.ads;

public final class AdViewHolder {
    public final ViewManager adView;

    public AdViewHolder(ViewManager adView) {
        this.adView = adView;
    }
}
