/*
 * Posted by SurfaceTextureCallback onto the TextureView, so it runs on that view's message queue.
 * It shares the BaseVideoView's playback fields with the rest of the player.
 */
package io.pelvator.ads;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;

import io.pelvator.ads.base.log.PubLog;

/**
 * 处理 TextureView 的 SurfaceTexture 准备就绪：
 *
 *     释放旧的 Surface，用新的 SurfaceTexture 生成 Surface，并设置给 mediaPlayer 使用。
 *     设置 isSurfacePrepared = true 表示 surface 已就绪。
 *     执行等待中的播放任务；如果 dataSource 已设置，则调用 prepareAsyncIfReady()。
 *     如果处于 completion 状态，跳转到视频末尾并暂停。
 */
public final class SurfaceSetupTask implements Runnable {
    public final SurfaceTexture surfaceTexture;
    public final SurfaceTextureCallback callback;

    public SurfaceSetupTask(SurfaceTextureCallback surfaceTextureCallback, SurfaceTexture surfaceTexture) {
        this.callback = surfaceTextureCallback;
        this.surfaceTexture = surfaceTexture;
    }

    @Override
    public final void run() {
        try {
            Surface surface = this.callback.owner.surface;
            // The previous Surface is released before it is replaced, so each new SurfaceTexture
            // leaves only one live Surface held by the view.
            if (surface != null) {
                surface.release();
            }
            this.callback.owner.surface = new Surface(this.surfaceTexture);
            this.callback.owner.mediaPlayer.setSurface(this.callback.owner.surface);
            // The flag is raised only after setSurface, that is, once the player has been given
            // the surface.
            this.callback.owner.isSurfacePrepared = true;
            if (PubLog.debugEnabled) {
                StringBuilder sb = new StringBuilder("PubVideoViewBaseUtil setSurfaceTextureListener isSurfacePrepared ready isDataSourceSet=");
                sb.append(this.callback.owner.isDataSourceSet);
                sb.append(" prepareAsync=");
                sb.append((this.callback.owner.isPrepareAsyncCalled == null || !this.callback.owner.isPrepareAsyncCalled.get() ? false : true));
                PubLog.logMessage(sb.toString());
            }
            // A play request made before the surface existed runs now and is then cleared, so it
            // fires only once.
            if (this.callback.owner.pendingPlayTask != null) {
                if (PubLog.debugEnabled) {
                    PubLog.logMessage( "PubVideoViewBaseUtil startPlayVideo SurfaceTexture onPrepared");
                }
                this.callback.owner.pendingPlayTask.videoView.startPlayVideo();
                this.callback.owner.pendingPlayTask = null;
            }
            // Preparation is attempted here only when a data source has already been set.
            if (this.callback.owner.isDataSourceSet) {
                this.callback.owner.prepareAsyncIfReady();
            }
            if (this.callback.owner.isCompletion) {
                MediaPlayer mediaPlayer = this.callback.owner.mediaPlayer;
                // Example: a 15000 ms video seeks to 14900 and a 60 ms one to 0, and the player is
                // then paused there.
                if (mediaPlayer != null) {
                    //跳到最后一帧 + 暂停
                    mediaPlayer.seekTo(Math.max(0, mediaPlayer.getDuration() - 100));//防止负数
                    this.callback.owner.mediaPlayer.pause();
                }
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }
}
