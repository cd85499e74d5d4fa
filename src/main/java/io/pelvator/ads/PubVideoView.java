/*
 * Hosts one ad video player in a FrameLayout inflated with a container, companion view and loading
 * spinner, plus a volume toggle. The constructor picks the player once: a download-then-play view
 * when isOnline is false, a streaming player otherwise. setVideoReadyCallBack has to come before
 * setDataSource, which attaches play-event and state adapters to the player and then either starts
 * a VideoDownloader or sets the path and reports ready at once. release destroys the player,
 * cancels any download and deletes its cached file on a background thread.
 */
package io.pelvator.ads;

import android.view.View;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import io.pelvator.ads.api.manager.video.CompanionListener;
import io.pelvator.ads.api.manager.video.PubCompanionView;
import io.pelvator.ads.api.vast.CompanionCreativeModel;
import io.pelvator.ads.base.log.PubLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;

public final class PubVideoView extends FrameLayout implements MainUiControl {
    /**
     * Null when the layout lacks that id, in which case the player is never added to the view
     * tree.
     */
    public FrameLayout container;
    public VideoPlayStateListener playStateListener;
    public VideoReadyCallback readyCallback;
    public PubCompanionView companionView;
    public VideoDownloader videoLoader;
    public BaseVideoView videoViewBase;
    public VolumeToggleView volumeController;
    public ProgressBar loadingBar;
    /**
     * The inverse of the constructor's isOnline; chooses which path setDataSource takes.
     */
    public boolean isDownloadMode = false;
    public boolean isPlayStarted = false;
    /**
     * True only when setDataSource got both a model and a true flag.
     */
    public boolean hasEndCard;
    public CompanionListener customEndCardListener;

    /**
     * Any failure here is reported and leaves the remaining fields null; the other methods either
     * null-check them or catch the resulting exception.
     */
    public PubVideoView(Context context, boolean isOnline) {
        super(context);
        try {
            LayoutInflater.from(context).inflate(R.layout.p_video_view_layout, this, true);
            this.container = (FrameLayout) findViewById(R.id.pub_ad_video_container);
            this.volumeController = new VolumeToggleView(context);
            this.companionView = (PubCompanionView) findViewById(R.id.p_ad_video_companion);
            this.loadingBar = (ProgressBar) findViewById(R.id.pub_loading);
            this.isDownloadMode = !isOnline;
            if (!isOnline) {
                this.videoViewBase = new PubVideoDownPlayView(context);
            } else {
                this.videoViewBase = new VideoPlayerView(context);
            }
            this.volumeController.setVolumeStateChangeListener(new VolumeChangeListener(this));
            if (this.container != null) {
                // Detached first because addView throws IllegalStateException when the child
                // already has a parent.
                ViewUtils.removeFromParent(this.videoViewBase);
                this.container.addView(this.videoViewBase, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    /**
     * Creates a fresh VideoDownloader on each call, replacing any earlier one. release cancels the
     * download through this reference.
     */
    private void setDownLoadVideo(String str) {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubVideoView setDownLoadVideo");
            }
            this.videoLoader = new VideoDownloader();
            // The spinner shows before the download begins; a throw anywhere in this method
            // reaches readyCallback as CACHE_VIDEO_ERROR.
            setLoadingVisible(true);
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubVideoView " + (" startDownVideo （null==videoLoadStateUtils）=" + (this.videoLoader == null) + str));
            }
            this.videoLoader.download(new VideoDownloadCallback(this), str);
        } catch (Throwable th) {
            CrashHandler.reportException(th);
            VideoReadyCallback videoReadyCallback = this.readyCallback;
            if (videoReadyCallback != null) {
                ((VideoReadyCallback) videoReadyCallback).onRenderFailure(new AdBaseError(AdBaseError.CACHE_VIDEO_ERROR.errorCode, th.toString()));
            }
        }
    }

    /**
     * Streams by handing the URL straight to the player and showing the spinner; failures go to
     * readyCallback as CACHE_VIDEO_ERROR.
     */
    private void setOnLinePlayVideo(String str) {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubVideoView " + (" setOnLinePlayVideo （null==videoLoadStateUtils）=" + (this.videoLoader == null)));
            }
            if (this.videoViewBase != null) {
                this.videoViewBase.setVideoPath(str);
            }
            setLoadingVisible(true);
        } catch (Throwable th) {
            CrashHandler.reportException(th);
            VideoReadyCallback videoReadyCallback = this.readyCallback;
            if (videoReadyCallback != null) {
                ((VideoReadyCallback) videoReadyCallback).onRenderFailure(new AdBaseError(AdBaseError.CACHE_VIDEO_ERROR.errorCode, th.toString()));
            }
        }
    }

    public final void setDataSource(String str, boolean z, CompanionCreativeModel companionCreativeModel) {
        boolean z2 = false;
        try {
            if (PubLog.debugEnabled) {
                StringBuilder sb = new StringBuilder();
                sb.append("PubVideoView ");
                sb.append("endCardCreativeModel");
                sb.append(companionCreativeModel != null);
                sb.append(" isHasEndCard=").append(z);
                PubLog.logMessage(sb.toString());
            }
            // E.g. flag true with a null model gives false, as does a model with flag false.
            this.hasEndCard = (companionCreativeModel == null || !z) ? z2 : true;
            // The end-card model travels with the play-event adapter; a null player throws here
            // and is caught below.
            this.videoViewBase.setAdVideoListener(new VideoPlayEventAdapter(this, companionCreativeModel));
            this.videoViewBase.setPubVideoStatueController(new VideoViewAdapter(this));
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubVideoView " + "setDataSource=");
            }
            // Download mode returns without onVideoReady; only the streaming path reports ready,
            // right after the path is set, so the callback must already be assigned.
            if (this.isDownloadMode) {
                setDownLoadVideo(str);
                return;
            }
            setOnLinePlayVideo(str);
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubVideoView " + "setOnLinePlayVideo  ready");
            }
            if (this.readyCallback != null) {
                ((VideoReadyCallback) this.readyCallback).onVideoReady();
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    /**
     * Updates both the toggle's state and the player, keeping the two in step.
     */
    public final void setClosedVolumePlay(boolean z) {
        try {
            if (this.volumeController != null) {
                this.volumeController.setMuted(z);
            }
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubVideoView " + ("setClosedVolumePlay isClosedVolume=" + z));
            }
            if (this.videoViewBase != null) {
                this.videoViewBase.setClosedVolumePlay(z);
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    public final void setCustomEndCardListener(CompanionListener companionListener) {
        this.customEndCardListener = companionListener;
    }

    /**
     * Wraps the click callback in ForwardingAdListener for the player; without a player the call
     * does nothing.
     */
    @Override
    public final void setMianUIClick(AdCallback adCallback) {
        if (this.videoViewBase != null) {
            this.videoViewBase.setMianUIClick(new ForwardingAdListener(adCallback));
        }
    }

    public final void setVideoPlayStateListener(VideoPlayStateListener videoPlayStateListener) {
        this.playStateListener = videoPlayStateListener;
    }

    public final void setVideoReadyCallBack(VideoReadyCallback videoReadyCallback) {
        this.readyCallback = videoReadyCallback;
    }

    /**
     * The mode is passed to the player unchanged.
     */
    public final void setVideoScaleMode(int i) {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubVideoView " + (" setVideoScaleMode (null != pubVideoViewBaseUtil)=" + (this.videoViewBase != null)));
            }
            if (this.videoViewBase != null) {
                this.videoViewBase.setVideoScaleMode(i);
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    /**
     * The work with frameLayout runs later on the main thread through ViewAttachRunnable, not
     * during this call.
     */
    public final void setVolumeViewLayout(FrameLayout frameLayout) {
        try {
            MainThreadPoster.post(new ViewAttachRunnable(this, frameLayout));
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    public final void setLoadingVisible(boolean z) {
        try {
            if (this.loadingBar == null) {
                return;
            }
            // Posts only when the state would change: showing needs the bar GONE, hiding needs it
            // VISIBLE, so an INVISIBLE bar is left alone either way.
            if ((z && this.loadingBar.getVisibility() == View.GONE) || (!z && this.loadingBar.getVisibility() == View.VISIBLE)) {
                MainThreadPoster.post(new LoadingVisibilityTask(this, z));
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    @Override
    public final void release() {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubVideoView " + " destroy--=");
            }
            if (this.videoViewBase != null) {
                this.videoViewBase.destroy();
            }
            VideoDownloader videoLoader = this.videoLoader;
            // Only the download path creates a downloader, so a streaming view stops here after
            // destroying its player.
            if (videoLoader == null) {
                return;
            }
            String cachePath;
            try {
                // The cancelled flag is set before the call is cancelled, and the call reference
                // is cleared so a second release finds nothing to cancel.
                videoLoader.cancelled = true;
                Call call = videoLoader.call;
                if (call != null) {
                    call.cancel();
                    videoLoader.call = null;
                }
                cachePath = videoLoader.filePath;
            } catch (Throwable th) {
                CrashHandler.reportException(th);
                return;
            }
            try {
                if (!TextUtils.isEmpty(cachePath)) {
                    // A new single-thread executor is created for each deletion and shut down once the task is queued.
                    ExecutorService deleteExecutor = Executors.newSingleThreadExecutor();
                    deleteExecutor.execute(new DeleteFileTask(cachePath));
                    // shutdown still lets the queued deletion run, then lets the thread end.
                    deleteExecutor.shutdown();
                }
            } catch (Throwable th) {
                CrashHandler.reportException(th);
            }
            try {
                // With the callback cleared the downloader keeps no listener after release.
                videoLoader.callback = null;
            } catch (Throwable th2) {
                CrashHandler.reportException(th2);
            }
        } catch (Throwable th3) {
            CrashHandler.reportException(th3);
        }
    }
}
