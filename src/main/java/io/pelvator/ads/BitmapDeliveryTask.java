/*
 * Delivers a loaded bitmap to its ImageLoadCallback. When run, it puts the image on the callback's
 * ImageView, if there is one, and then passes the bitmap to the callback's listener. A null bitmap
 * skips the view and reaches the listener as null. Any error, including one thrown by the
 * listener, goes to CrashHandler and does not escape run.
 */
package io.pelvator.ads;

import android.graphics.Bitmap;
import android.widget.ImageView;

import io.pelvator.ads.base.log.PubLog;

/**
 * 图片加载完成后返回布局进行展示
 */
public final class BitmapDeliveryTask implements Runnable {
    public final ImageLoadCallback target;
    public final Bitmap bitmap;

    /**
     * @param target   传入的callback
     * @param bitmap 传入的返回的bitmap
     */
    public BitmapDeliveryTask(ImageLoadCallback target, Bitmap bitmap) {
        this.target=target;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        try {
            //执行
            ImageLoadCallback callback = this.target;
            if (bitmap != null) {
                ImageView imageView = callback.imageView;
                // The ImageView is optional; the listener is told in either case.
                if(imageView!=null)
                imageView.setImageBitmap(bitmap);
                int w=bitmap.getWidth();
                int h=bitmap.getHeight();
                callback.callback.onImageLoaded(bitmap);
                PubLog.logMessage("HttpRequestUtil 成功返回 bitmap ");
            }else {
                if (PubLog.debugEnabled)
                    PubLog.logMessage("HttpRequestUtil 成功返回 bitmap  失败  " + callback.url);
                // An undecodable image is a failed load for the callback.
                callback.callback.onImageLoaded(null);
            }
        }catch (Throwable throwable){
            CrashHandler.reportException(throwable);
        }
    }
}
