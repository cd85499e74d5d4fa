/*
 * Adapts a NativeAdResult to the NativeAdInfo interface by forwarding each getter. A null result
 * is tolerated and yields eCPM 0, null data, a null render view and isNativeExpress false, so
 * callers must null-check the objects they get back.
 */
package io.pelvator.ads;

import android.view.View;

import io.pelvator.ads.base.adapter.nativeads.nativead.NativeAdData;
import io.pelvator.ads.ex.NativeAdInfo;

public final class NativeAdInfoWrapper implements NativeAdInfo {

    public final NativeAdResult adData;

    public NativeAdInfoWrapper(NativeAdResult adData) {
        this.adData = adData;
    }

    @Override
    public final double getEcpm() {
        if (adData != null) {
            return adData.getEcpm();
        }
        return 0d;
    }

    @Override
    public final NativeAdData getNativeData() {
        if (adData != null) {
            return adData.getNativeData();
        }

        return null;
    }

    @Override
    public final View getRenderView() {
        if (adData != null) {
            return adData.getRenderView();
        }

        return null;
    }

    @Override
    public final boolean isNativeExpress() {
        if (adData != null) {
            return adData.isNativeExpress();
        }

        return false;
    }
}
