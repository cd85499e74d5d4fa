/*
 * Exposes the eCPM of a NativeAdResult through PubAdInfo, giving 0 when no result was supplied.
 */
package io.pelvator.ads;

import io.pelvator.ads.ex.PubAdInfo;

public final class PubAdInfoImpl implements PubAdInfo {

    public final NativeAdResult adInfo;

    public PubAdInfoImpl(NativeAdResult adResult) {
        this.adInfo = adResult;
    }

    @Override
    public double getEcpm() {
        return this.adInfo != null ? adInfo.getEcpm() : 0;
    }
}
