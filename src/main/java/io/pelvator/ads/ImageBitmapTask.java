/*
 * Runnable that sets a bitmap on an ImageView when run, so the assignment can be posted to the
 * view's UI thread. A null view is skipped, but a null bitmap is still passed on.
 */
package io.pelvator.ads;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class ImageBitmapTask implements Runnable {

    public final ImageView imageView;
    public final Bitmap bitmap;

    public ImageBitmapTask(Bitmap bitmap, ImageView imageView) {
        this.imageView = imageView;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        if (null != imageView) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
