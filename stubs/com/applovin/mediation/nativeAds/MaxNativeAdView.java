// Stand-in for AppLovin MAX (an ad service, not served), adapter side: the layout MAX binds a
// native ad into, with a slot for each asset.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds one fixed vertical column of plain views, one per asset slot, from the context alone; the
 * real MAX view is made from a binder that names a layout and the ids of its asset views.
 */
public class MaxNativeAdView extends FrameLayout {
    private final TextView titleTextView, advertiserTextView, bodyTextView;
    private final Button callToActionButton;
    private final ImageView iconImageView;
    private final FrameLayout mediaContentViewGroup, optionsContentViewGroup;

    public MaxNativeAdView(Context context) {
        super(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(iconImageView = new ImageView(context));
        column.addView(titleTextView = new TextView(context));
        column.addView(advertiserTextView = new TextView(context));
        column.addView(bodyTextView = new TextView(context));
        column.addView(mediaContentViewGroup = new FrameLayout(context));
        column.addView(callToActionButton = new Button(context));
        column.addView(optionsContentViewGroup = new FrameLayout(context));
        addView(column);
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getAdvertiserTextView() {
        return advertiserTextView;
    }

    public TextView getBodyTextView() {
        return bodyTextView;
    }

    public Button getCallToActionButton() {
        return callToActionButton;
    }

    public ImageView getIconImageView() {
        return iconImageView;
    }

    public FrameLayout getMediaContentViewGroup() {
        return mediaContentViewGroup;
    }

    public FrameLayout getOptionsContentViewGroup() {
        return optionsContentViewGroup;
    }
}
