/*
 * Exposes a NativeAdResult through the PubAdInfo interface, reporting its ecpm, or 0.0 when the
 * wrapped result is null.
 */
package io.pelvator.ads;

import io.pelvator.ads.ex.PubAdInfo;

public final class PubAdInfoWrapper implements PubAdInfo {
    public final NativeAdResult source;

    public PubAdInfoWrapper(NativeAdResult source) {
        this.source = source;
    }

    @Override
    public final double getEcpm() {
        NativeAdResult result = this.source;
        double ecpm;
        if (result != null) {
            ecpm = result.getEcpm();
        } else {
            ecpm = 0.0D;
        }

        return ecpm;
    }
}
