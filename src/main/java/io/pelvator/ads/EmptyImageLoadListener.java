/*
 * Implements ImageLoadListener with empty callbacks, so both loaded bitmaps and load failures are
 * ignored.
 */
package io.pelvator.ads;

import android.graphics.Bitmap;

public final class EmptyImageLoadListener implements ImageLoadListener {
    @Override
    public final void onImageLoaded(Bitmap bitmap) {
    }

    @Override
    public final void onImageFail(AdBaseError error) {
    }
}
