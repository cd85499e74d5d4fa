/*
 * Blurs a bitmap at a tenth of its size and posts a RenderEffectTask with the result to the main
 * thread; failures are only logged, and only in debug mode.
 */
package io.pelvator.ads;

import android.graphics.Bitmap;
import android.widget.ImageView;

import io.pelvator.ads.base.log.PubLog;

public final class BlurBitmapTask implements Runnable {
    public final Bitmap bitmap;
    public final ImageView target;

    public BlurBitmapTask(Bitmap bitmap, ImageView imageView) {
        this.bitmap = bitmap;
        this.target = imageView;
    }

    @Override
    public final void run() {
        try {
            Bitmap bitmap = this.bitmap;
            // The casts truncate: 1080x1920 becomes 108x192, and a side under 10 pixels becomes 0,
            // which createScaledBitmap rejects with an exception the catch logs.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.1d), (int) (this.bitmap.getHeight() * 0.1d), false);
            Bitmap blurBitmap = BlurUtils.blurBitmap(scaledBitmap);
            if (!scaledBitmap.isRecycled()) {
                scaledBitmap.recycle();
            }

            if (blurBitmap == null) {
                return;
            }

            MainThreadPoster.post(new RenderEffectTask(this, blurBitmap));
        } catch (Throwable e) {
            if (PubLog.debugEnabled) {
                PubLog.logMessage(" RenderEffectUtils getBlurredBitmapForApiBelow31 fail," + e);
            }
        }
    }
}
