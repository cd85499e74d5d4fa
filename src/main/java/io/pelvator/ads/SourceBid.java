package io.pelvator.ads;

import android.view.View;

import io.pelvator.ads.base.adapter.nativeads.nativead.NativeAdData;

/**
 * A source's loaded ad as the load's result: its price is the one the source settled on.
 */
public final class SourceBid implements NativeAdResult {
    public final AdSource source;
    public final NativeAdResult result;

    public SourceBid(AdSource source, NativeAdResult result) {
        this.source = source;
        this.result = result;
    }

    @Override
    public double getEcpm() {
        return source.finalPrice;
    }

    @Override
    public View getRenderView() {
        return result != null ? result.getRenderView() : null;
    }

    @Override
    public boolean isNativeExpress() {
        return result != null && result.isNativeExpress();
    }

    @Override
    public NativeAdData getNativeData() {
        return result != null ? result.getNativeData() : null;
    }
}
