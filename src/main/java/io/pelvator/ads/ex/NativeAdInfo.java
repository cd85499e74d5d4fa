/*
 * Extends PubAdInfo with a native ad's asset data, express flag and render view.
 */
package io.pelvator.ads.ex;

import android.view.View;

import io.pelvator.ads.base.adapter.nativeads.nativead.NativeAdData;

public interface NativeAdInfo extends PubAdInfo{
    NativeAdData getNativeData();

    boolean isNativeExpress();

    View getRenderView();
}
