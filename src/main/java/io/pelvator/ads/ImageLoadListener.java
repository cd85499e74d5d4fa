/*
 * Callback pair for an image load: the bitmap on success, or an AdBaseError on failure.
 */
package io.pelvator.ads;

import android.graphics.Bitmap;

public interface ImageLoadListener {

    void onImageLoaded(Bitmap image);

    void onImageFail(AdBaseError error);

}
