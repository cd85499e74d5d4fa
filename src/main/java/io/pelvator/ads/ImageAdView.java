package io.pelvator.ads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

/**
 * The native image ad: the image over a blurred copy of itself that fills the rest of the frame.
 */
public final class ImageAdView extends FrameLayout {
    public final ImageView blurImageView;
    public final ImageView imageView;
    public AdViewHolder viewHolder;

    public ImageAdView(Context context) {
        super(context);
        blurImageView = new ImageView(context);
        blurImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView = new ImageView(context);
        addView(blurImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }

    /**
     * Loads the first image; its result goes to the holder's render listener.
     */
    public void loadImages(List<String> urls, AdViewHolder holder) {
        this.viewHolder = holder;
        HttpRequestUtil.loadImage(imageView, new ImageAdViewLoadCallback(this), urls == null || urls.isEmpty() ? null : urls.get(0), true);
    }

    public void release() {
        viewHolder = null;
        imageView.setImageDrawable(null);
        blurImageView.setImageDrawable(null);
    }
}
