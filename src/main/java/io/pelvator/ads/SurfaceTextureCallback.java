/*
 * Listens to a TextureView's SurfaceTexture lifecycle. Only the availability event does any work:
 * it posts a SurfaceSetupTask that rebinds the owner's MediaPlayer. Size changes and frame updates
 * are ignored.
 */
package io.pelvator.ads;

import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;

import io.pelvator.ads.base.log.PubLog;

/**
 * 实现 TextureView.SurfaceTextureListener 接口，作为 SurfaceTexture 生命周期变化的回调处理器。
 */
public final class SurfaceTextureCallback implements TextureView.SurfaceTextureListener {

    public final BaseVideoView owner;

    public SurfaceTextureCallback(BaseVideoView owner) {
        this.owner = owner;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubVideoViewBaseUtil onSurfaceTextureAvailable width=" + width + " height=" + height);
            }
            View view = owner.textureView;
            // When the owner has no textureView, the new surface is never bound.
            if (view != null) {
                //将 Surface 的释放、创建以及与 MediaPlayer 的绑定放入主线程执行任务队列中
                view.post(new SurfaceSetupTask(this, surface));
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }


    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int adTypeName, int adPlatName) {
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning false tells TextureView not to release the SurfaceTexture itself when it is
        // destroyed.
        return false;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
