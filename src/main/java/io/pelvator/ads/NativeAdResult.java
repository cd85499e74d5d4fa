/*
 * Describes a loaded native ad: its eCPM, render view, express flag and native data.
 */
package io.pelvator.ads;

import android.view.View;

import io.pelvator.ads.base.adapter.nativeads.nativead.NativeAdData;

public interface NativeAdResult {
    double getEcpm();
    View getRenderView();
    boolean isNativeExpress();
    NativeAdData getNativeData();
}
