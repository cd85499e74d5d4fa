/*
 * Contract for a loaded native ad's assets: text fields, image and icon URLs, a media view,
 * click-view registration and teardown. NativeAdType holds the string codes for the ad type:
 * UNKNOWN, VIDEO and IMAGE.
 */
package io.pelvator.ads.base.adapter.nativeads.nativead;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface NativeAdData {
    interface NativeAdType {
        String UNKNOWN = "-1";
        String VIDEO = "1";
        String IMAGE = "2";
    }

    void registerClickView(Activity activity, ViewGroup container,
                           List<View> clickViews, List<View> creativeViews);

    View getMediaView();

    void destroy();

    String getTitle();

    String getDes();

    String getImgUrl();

    String getIconUrl();

    String getAdvertiserName();

    String getCallToAction();

    String  getNativeAdType();
}
