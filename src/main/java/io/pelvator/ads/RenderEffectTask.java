/*
 * Runnable that hands a finished bitmap to the ImageView held in a BlurBitmapTask's target field.
 * It does nothing if either the view or the bitmap is null. Any failure is logged only in debug
 * mode and is not sent to CrashHandler.
 */
package io.pelvator.ads;

import android.graphics.Bitmap;

import io.pelvator.ads.base.log.PubLog;

/**
 * 渲染效果任务，用于将位图设置到 ImageView
 */
public final class RenderEffectTask implements Runnable {

    public final BlurBitmapTask target;
    public final Bitmap bitmap;

    public RenderEffectTask(final BlurBitmapTask target, final Bitmap bitmap) {
        this.target = target;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        try {
            if (null != target.target && null != bitmap) {
                if (PubLog.debugEnabled) {
                    // The log shows whether the bitmap has been recycled, but a recycled bitmap is
                    // still passed to the view.
                    PubLog.logMessage(" RenderEffectUtils setImageBitmap" + bitmap.isRecycled());
                }
                target.target.setImageBitmap(bitmap);
            }
        } catch (Throwable t) {
            if (PubLog.debugEnabled) {
                PubLog.logMessage(" RenderEffectUtils setImageBitmap fail," + t);
            }
        }

    }

}
