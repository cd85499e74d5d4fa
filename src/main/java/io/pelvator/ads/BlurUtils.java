/*
 * Grabs a frame from a video and shows a bitmap in an ImageView with a blur applied.
 * setBlurredImage picks the path by SDK level. Below Android 12 (API 31) it runs a BlurBitmapTask
 * on a background executor. From API 31 it sets a RenderEffect blur on the view itself and posts
 * an ImageBitmapTask through MainThreadPoster. blurBitmap is a standalone RenderScript blur that
 * returns a new bitmap. Failures are logged or reported and give null or no change rather than
 * exceptions.
 */
package io.pelvator.ads;

import android.graphics.Bitmap;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.widget.ImageView;

import io.pelvator.ads.base.log.PubLog;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BlurUtils {
    public static Bitmap getFirstFrame(String videoPath) {
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            Bitmap bitmap = null;
            try {
                mediaMetadataRetriever.setDataSource(videoPath);
                // The time is in microseconds. OPTION_CLOSEST_SYNC takes the sync frame nearest to
                // 1 µs, i.e. the opening keyframe, so no exact-frame decode is needed.
                bitmap = mediaMetadataRetriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } catch (IllegalArgumentException ex) {
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("RenderEffectUtils getFirstFrameFromVideo Exception: " + ex);
                }
            } finally {
                try {
                    // release() declares IOException. Wrapping it lets the outer catch report it,
                    // and in that case the method returns null even if a frame was grabbed.
                    mediaMetadataRetriever.release();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
            return bitmap;
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
        return null;

    }

    public static void setBlurredImage(Bitmap bitmap, ImageView imageView) {
        try {
            if (imageView == null || null == bitmap) {
                if (PubLog.debugEnabled) {
                    PubLog.logMessage(" RenderEffectUtils (imageView == null || null == source)");
                }
                return;
            }
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
                // A fresh single-thread executor is created per call. shutdown() still lets the
                // queued task run and then lets the thread end, so no executor outlives this call.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new BlurBitmapTask(bitmap, imageView));
                executor.shutdown();
                return;
            }

            // 在 Android 12 或更高版本上使用 RenderEffect
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                try {
                    // Radius 25 on both axes with CLAMP edges; the effect blurs the view's
                    // drawing, not the bitmap object. If setting it fails, the failure is only
                    // logged and the ImageBitmapTask is still posted.
                    imageView.setRenderEffect(RenderEffect.createBlurEffect(25f, 25f, Shader.TileMode.CLAMP));

                } catch (Exception e) {
                    if (PubLog.debugEnabled) {
                        PubLog.logMessage(" RenderEffectUtils setBlurForApi31Plus fail," + e);
                    }
                }

            }
            MainThreadPoster.post(new ImageBitmapTask(bitmap, imageView));

        } catch (Throwable e) {
            if (PubLog.debugEnabled) {
                PubLog.logMessage(" RenderEffectUtils setImageViewBlur fail," + e);
            }
        }
    }

    public static Bitmap blurBitmap(Bitmap source) {
        try {
            if (source != null && !source.isRecycled()) {
                Bitmap.Config config = source.getConfig();
                // ScriptIntrinsicBlur with U8_4 expects 4-byte pixels, so other configs such as
                // RGB_565 are first copied to a mutable ARGB_8888 bitmap. The caller's bitmap is
                // left untouched.
                if (config != Bitmap.Config.ARGB_8888) {
                    source = source.copy(Bitmap.Config.ARGB_8888, true);
                    if (PubLog.debugEnabled) {
                        PubLog.logMessage(" RenderEffectUtils getBlurredBitmapForApiBelow31 非 ARGB_8888");
                    }
                } else {
                    if (PubLog.debugEnabled) {
                        PubLog.logMessage(" RenderEffectUtils getBlurredBitmapForApiBelow31  ARGB_8888");
                    }
                }
                Bitmap blurredBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                // RenderScript needs a Context, taken from AdSdkManager. The blur runs from the
                // input allocation to the output and is copied into blurredBitmap, and all four
                // RenderScript objects are destroyed before returning. Radius 20 is within the
                // intrinsic's limit of 25.
                RenderScript rs = RenderScript.create(AdSdkManager.getInstance().getContext());
                Allocation input = Allocation.createFromBitmap(rs, source);
                Allocation output = Allocation.createFromBitmap(rs, blurredBitmap);
                ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                scriptIntrinsicBlur.setRadius(20f);
                scriptIntrinsicBlur.setInput(input);
                scriptIntrinsicBlur.forEach(output);
                output.copyTo(blurredBitmap);
                rs.destroy();
                input.destroy();
                output.destroy();
                scriptIntrinsicBlur.destroy();
                return blurredBitmap;
            }
        } catch (Throwable e) {
            if (PubLog.debugEnabled) {
                PubLog.logMessage(" RenderEffectUtils getBlurredBitmapForApiBelow31 fail," + e);
            }
        }
        // Null or recycled input, or any failure above, gives null.
        return null;
    }
}
