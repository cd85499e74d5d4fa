/*
 * Turns the outcome of an image download for an ImageAdView into render callbacks on the listener
 * reached through its view holder. A loaded bitmap yields onRenderSuccess and is then blurred into
 * the blur view, while a null bitmap or a download error yields onRenderFailure. No render
 * callback is sent when the holder is null, though a non-null bitmap is still blurred.
 */
package io.pelvator.ads;

import android.graphics.Bitmap;

import io.pelvator.ads.base.log.PubLog;

public final class ImageAdViewLoadCallback implements ImageLoadListener {
    public final ImageAdView imageView;

    public ImageAdViewLoadCallback(ImageAdView imageView) {
        this.imageView = imageView;
    }

    @Override // io.pelvator.ads.ImageLoadListener
    public final void onImageLoaded(Bitmap bitmap) {
        try {
            if (bitmap != null) {
                if (PubLog.debugEnabled) {
                    StringBuilder message = new StringBuilder("PubImageView  downloadBitmap Img=");
                    message.append(bitmap.getWidth());
                    message.append("  ");
                    message.append(bitmap.getHeight());
                    PubLog.logMessage(message.toString());
                }
                AdViewHolder holder = this.imageView.viewHolder;
                if (holder != null) {
                    // The inner catch keeps a throwing render listener from skipping the blur step
                    // below.
                    try {
                        ViewManager adView = holder.adView;
                        if (adView.listener != null) {
                            // Success passes the ad view's own imageView to the listener, not the
                            // downloaded bitmap.
                            adView.listener.onRenderSuccess(adView.imageView);
                        }
                    } catch (Throwable e) {
                        CrashHandler.reportException(e);
                    }
                }
                BlurUtils.setBlurredImage(bitmap, this.imageView.blurImageView);
                return;
            }
            AdViewHolder holder = this.imageView.viewHolder;
            if (holder != null) {
                // A null bitmap counts as a failure with BITMAP_NULL, and no blur is attempted.
                AdBaseError error = AdBaseError.BITMAP_NULL;
                try {
                    if (holder.adView.listener != null) {
                        holder.adView.listener.onRenderFailure(error);
                    }
                } catch (Throwable e) {
                    CrashHandler.reportException(e);
                }
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }

    @Override
    public final void onImageFail(AdBaseError error) {
        try {
            AdViewHolder holder = this.imageView.viewHolder;
            // A null error is ignored, so the listener hears nothing for that failure.
            if (holder != null && error != null) {
                try {
                    if (holder.adView.listener != null) {
                        holder.adView.listener.onRenderFailure(error);
                    }
                } catch (Throwable e) {
                    CrashHandler.reportException(e);
                }
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }
}
