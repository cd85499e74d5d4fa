package io.pelvator.ads;

import android.graphics.Bitmap;

/**
 * ImageLoadListener that ignores both the loaded bitmap and the failure, for callers that need no
 * callback.
 */
public final class EmptyAdListener implements ImageLoadListener {
    @Override
    public final void onImageLoaded(Bitmap bitmap) {
    }

    @Override
    public final void onImageFail(AdBaseError adBaseError) {
    }
}
