/*
 * Handles the OkHttp response for an ad image. The body is read fully into memory, decoded to a
 * Bitmap, optionally stored in the shared BitmapCache under its URL, and then handed over in a
 * BitmapDeliveryTask through MainThreadPoster. Network failures and read or decode errors become
 * AdBaseError values passed to the listener's onImageFail. The response is closed in the finally
 * block on every path.
 */
package io.pelvator.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ImageLoadCallback implements Callback {
    public final boolean cacheEnabled;
    public final String url;
    public final ImageLoadListener callback;

    public final ImageView imageView;

    public ImageLoadCallback(ImageView imageView, ImageLoadListener annexResCallback, String url, boolean cacheEnabled) {
        this.callback = annexResCallback;
        this.cacheEnabled = cacheEnabled;
        this.url = url;
        this.imageView = imageView;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        try {
            if (this.callback != null) {
                // The error keeps the LOAD_IMAGE_ERROR code but carries the IOException's message.
                String errorCode = AdBaseError.LOAD_IMAGE_ERROR.errorCode;
                String message = e.getMessage();
                AdBaseError error = new AdBaseError(errorCode, message);
                this.callback.onImageFail(error);
            }
        } catch (Throwable e1) {
            CrashHandler.reportException(e1);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            ResponseBody body = response.body();
            if (body == null) {
                this.callback.onImageFail(AdBaseError.BODY_NULL);
                return;
            }

            // Read whole, so a retry after OutOfMemoryError can reset and decode it again.
            InputStream byteStream = new ByteArrayInputStream(body.bytes());
            if (byteStream != null) {
                Bitmap bitmap = null;

                try {
                    bitmap = BitmapFactory.decodeStream(byteStream);
                } catch (OutOfMemoryError e) {
                    try {
                        // reset() rewinds the ByteArrayInputStream to its start, because the
                        // failed decode may have consumed part of it.
                        byteStream.reset();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 4;
                        bitmap = BitmapFactory.decodeStream(byteStream, (android.graphics.Rect) null, options);
                    } catch (OutOfMemoryError e1) {
                        byteStream.reset();
                        BitmapFactory.Options options2 = new BitmapFactory.Options();
                        options2.inSampleSize = 10;
                        bitmap = BitmapFactory.decodeStream(byteStream, (android.graphics.Rect) null, options2);
                    }
                }

                // The cache singleton is created on first use under the BitmapCache class lock, so
                // two callbacks cannot each create one.
                if (this.cacheEnabled) {
                    synchronized (BitmapCache.class) {
                        if (BitmapCache.instance == null) {
                            BitmapCache.instance = new BitmapCache();
                        }
                    }

                    BitmapCache.instance.putBitmap(this.url, bitmap);
                }

                // Delivery goes through MainThreadPoster instead of calling the listener from the
                // OkHttp callback thread.
                MainThreadPoster.post(new BitmapDeliveryTask(this, bitmap));
            } else {
                this.callback.onImageFail(AdBaseError.BODY_NULL);
            }

            byteStream.close();
        } catch (IOException e) {
            // Reading the body can fail with IOException, which is reported with the AD_EXCEPTION
            // code and the exception message.
            this.callback.onImageFail(new AdBaseError(AdBaseError.AD_EXCEPTION.errorCode, e.getMessage()));
        } catch (Throwable e) {
            CrashHandler.reportException(e);
            this.callback.onImageFail(new AdBaseError(AdBaseError.AD_EXCEPTION.errorCode, e.getMessage()));
        } finally {
            response.close();
        }
    }
}
