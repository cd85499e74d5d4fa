/*
 * Video view that starts a FirstFrameTask for the same path on a background thread after the base
 * class has set the data source. It also adds a MediaPlayer info listener to the base listeners.
 */
package io.pelvator.ads;

import android.content.Context;
import android.media.MediaPlayer;

import io.pelvator.ads.base.log.PubLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 流式视频播放器
 */
public final class PubVideoDownPlayView extends BaseVideoView {
    public PubVideoDownPlayView(Context context) {
        super(context);
    }

    @Override
    public final void setVideoPath(String videoPath) {
        super.setVideoPath(videoPath);
        try {
            PubLog.logMessage("PubVideoDownPlayView videoPath=" + videoPath);
            // Each call creates a new single-thread executor; shutdown lets the one queued task
            // finish and then ends the thread. This also runs when the base call returned early
            // for an empty path or a destroyed view.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new FirstFrameTask(this, videoPath));
            executor.shutdown();
        } catch (Throwable err) {
            CrashHandler.reportException(err);
        }
    }

    @Override
    public final void bindExtraListeners() {
        try {
            MediaPlayer player = this.mediaPlayer;
            if (player != null) {
                player.setOnInfoListener(new VideoInfoListener(this));
            }
        } catch (Throwable err) {
            CrashHandler.reportException(err);
        }
    }
}
