/*
 * Plays an ad video inside a FrameLayout: a cover ImageView sits under a VideoTextureView, and one
 * MediaPlayer draws onto the texture's surface. Playback needs three flags at once:
 * isDataSourceSet from setVideoPath, isSurfacePrepared for the surface and isOnPrepared for the
 * prepared player. prepareAsyncIfReady and startPlayVideo check these flags, so the steps may
 * happen in any order. isExposurePlay gates playing: startExposureVideo sets it, while stopVideo
 * and detaching clear it. Volume follows isClosedVolume through applyVolume, the posted
 * VideoProgressTask is cancelled before each start and on stop, and destroy releases the player
 * and surface so that later path and play calls do nothing.
 */
package io.pelvator.ads;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.widget.FrameLayout;
import android.widget.ImageView;

import io.pelvator.ads.base.log.PubLog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 视频播放器
 */
public abstract class BaseVideoView extends FrameLayout {
    /**
     * Used by openVolume to reach the AudioManager.
     */
    public Context context;
    /**
     * Posted on this view when playback starts and removed by cancelUpdateTimer; stays null if the
     * constructor failed before creating it.
     */
    public VideoProgressTask updateTimerTask;
    /**
     * Set to null by destroy, so every use checks for null first.
     */
    public MediaPlayer mediaPlayer;
    public ImageView coverImage;
    public VideoTextureView textureView;
    public VideoPlaybackListener adListener;
    public AdEventHook statusController;
    /**
     * True by default, so a video plays muted until setClosedVolumePlay(false) is called.
     */
    public boolean isClosedVolume = true;
    /**
     * Set by destroy and never cleared in this class; setVideoPath, prepareAsyncIfReady and
     * startPlayVideo do nothing once it is true.
     */
    public boolean isDestroyed = false;

    /**
     * While true, startExposureVideo and startPlayVideo do not start playback.
     */
    public boolean isCompletion = false;

    public boolean isStarted = false;

    public int videoWidth = 0;     //视频宽
    public int videoHeight = 0;     //视频高
    public Surface surface;
    /**
     * Set only after setDataSource returns in setVideoPath; cleared by destroy.
     */
    public volatile boolean isDataSourceSet = false;
    public boolean isOnPrepared = false;
    /**
     * Stored by startPlayVideo when the surface is missing; a later call replaces it, so only the
     * latest one is kept.
     */
    public PendingPlay pendingPlayTask;
    public volatile boolean isSurfacePrepared;   //the flag of wether surface is ready
    public boolean isExposurePlay;               //the flag of wether can play,periodic changes with exposure
    /**
     * Reset by setVideoPath so that each new data source is prepared at most once.
     */
    public volatile AtomicBoolean isPrepareAsyncCalled = new AtomicBoolean(false); // 防止多次调用 prepareAsync

    public final FlagSet exposureTracker = new FlagSet();

    /**
     * The whole setup sits in one try, so a failure partway through leaves later fields null, and
     * the other methods check them for null.
     */
    public BaseVideoView(Context context) {
        super(context, null, 0);
        try {
            this.context = context;
            mediaPlayer = new MediaPlayer();
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;

            //内嵌缩率图
            coverImage = new ImageView(context);
            coverImage.setLayoutParams(params);
            coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The cover image is added first, so the texture view added next is drawn above it.
            addView(coverImage);
            textureView = new VideoTextureView(context);
            addView(textureView, params);
            // Runs inside this constructor, so a subclass's bindExtraListeners executes before
            // that subclass's own constructor body and field initializers.
            setMediaListeners();
            //textureview出现异常时，继续后续流程
            try {
                if (textureView != null && mediaPlayer != null) {
                    if (PubLog.debugEnabled) {
                        PubLog.logMessage("PubVideoViewBaseUtil setSurfaceTextureListener");
                    }
                    textureView.setSurfaceTextureListener(new SurfaceTextureCallback(this));
                }
            } catch (Throwable responseThrowable) {
                CrashHandler.reportException(responseThrowable);
            }
            // Created after the inner try, so a failure while setting the texture listener still
            // leaves the progress task in place.
            updateTimerTask = new VideoProgressTask(this);
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubVideoViewBaseUtil");
            }
        } catch (Throwable err) {
            CrashHandler.reportException(err);
        }
    }

    /**
     * Loads a new source and prepares it right away if the surface is ready. An empty path, or a
     * view that is already destroyed, changes nothing.
     */
    public void setVideoPath(String filePath) {
        try {
            if (isDestroyed || TextUtils.isEmpty(filePath)) {
                return;
            }

            if (mediaPlayer != null && !TextUtils.isEmpty(filePath)) {
                // reset returns the player to the idle state, where setDataSource is allowed even
                // if an earlier source was loaded.
                mediaPlayer.reset();
                // Clearing these flags keeps startPlayVideo from playing the old source and lets
                // prepareAsyncIfReady prepare the new one.
                isOnPrepared = false;
                if (isPrepareAsyncCalled != null) {
                    isPrepareAsyncCalled.set(false);
                }
                mediaPlayer.setDataSource(filePath);
                isDataSourceSet = true;

                if (PubLog.debugEnabled) {
                    PubLog.logMessage("PubVideoViewBaseUtil setDataSource isSurfacePrepared=" + isSurfacePrepared);
                }

                // Without a surface, preparation waits for a later prepareAsyncIfReady call made
                // once isSurfacePrepared is true.
                if (isSurfacePrepared) {
                    prepareAsyncIfReady();
                }
            }
        } catch (Throwable e) {
            // The exception itself is reported first, then a second report that carries the
            // failing path.
            CrashHandler.reportException(e);
            try {
                CrashHandler.reportException(new Throwable("setDataSource error filepath = " + filePath));
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * Calls prepareAsync only when a source is set, the surface is ready, the view is not
     * destroyed and this source has not yet been prepared. The first check only reads the flag.
     * compareAndSet then ensures that of two overlapping calls only one reaches prepareAsync; for
     * example, setVideoPath with a ready surface sets the flag, and a second call from the surface
     * side returns without doing anything.
     */
    public final void prepareAsyncIfReady() {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubVideoViewBaseUtil prepareAsync called isDataSourceSet=" + isDataSourceSet + " isSurfacePrepared=" + isSurfacePrepared + " isDestroy=" + isDestroyed + " prepareAsync=" + (isPrepareAsyncCalled == null ? false : isPrepareAsyncCalled.get()));
            }
            if (isDataSourceSet && isSurfacePrepared && !isDestroyed && (isPrepareAsyncCalled == null ? false : !isPrepareAsyncCalled.get())) {
                if (mediaPlayer != null) {
                    if (isPrepareAsyncCalled != null && isPrepareAsyncCalled.compareAndSet(false, true)) {
                        mediaPlayer.prepareAsync();
                    }
                }
            }
        } catch (Throwable ignored) {
            CrashHandler.reportException(ignored);
        }
    }

    /**
     * Attaches the prepared, error, seek and completion listeners, then the subclass extras, then
     * the size listener in its own try, so a failure there is only reported.
     */
    public final void setMediaListeners() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setOnPreparedListener(new VideoPreparedListener(this));
                mediaPlayer.setOnErrorListener(new ErrorListener(this));
                mediaPlayer.setOnSeekCompleteListener(new VideoSeekListener(this));
                mediaPlayer.setOnCompletionListener(new CompletionListener(this));
                bindExtraListeners();
                try {
                    mediaPlayer.setOnVideoSizeChangedListener(new VideoSizeChangedListener(this));
                } catch (Throwable err) {
                    CrashHandler.reportException(err);
                }

            }
        } catch (Throwable err) {
            CrashHandler.reportException(err);
        }
    }

    public abstract void bindExtraListeners();

    public void setAdVideoListener(VideoPlaybackListener cb) {
        adListener = cb;
    }

    /**
     * Stores the choice and applies it at once to the current player.
     */
    public void setClosedVolumePlay(boolean isClosedVol) {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubVideoViewBaseUtil setClosedVolumePlay=" + isClosedVol);
            }
            isClosedVolume = isClosedVol;
            applyVolume();
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    /**
     * The exposure flag stays set even when the video has completed and is not started.
     */
    public final void startExposureVideo() {
        try {
            isExposurePlay = true;
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubVideoViewBaseUtil startExposureVideo isExposurePlay= " + isExposurePlay + " isOnPrepared=" + isOnPrepared + " isCompletion=" + isCompletion);
            }
            if (!isCompletion) {
                startPlayVideo();
            }
        } catch (Throwable err) {
            CrashHandler.reportException(err);
        }
    }

    /**
     * Does nothing once destroy has cleared textureView; otherwise clicks on the video surface go
     * to the given callback.
     */
    public void setMianUIClick(final AdCallback mianUIClick) {
        try {
            if (textureView != null) {
                textureView.setClickable(true);
                textureView.setFocusable(true);
                textureView.setOnClickListener(new VideoClickListener(mianUIClick));
            }
        } catch (Throwable err) {
            CrashHandler.reportException(err);
        }
    }

    /**
     * Plays only while exposed, not completed and not destroyed. If the surface is missing, a
     * PendingPlay is stored. If the player is not prepared, nothing is queued.
     */
    public final void startPlayVideo() {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubVideoViewBaseUtil startPlayVideo isDestroy=" + isDestroyed + " isCompletion=" + isCompletion + " isExposurePlay=" + isExposurePlay);
            }
            // Playing requires a prior startExposureVideo; without it, this returns at once.
            if (isDestroyed || isCompletion || !isExposurePlay) {
                return;
            }
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubVideoViewBaseUtil startPlayVideo: isSurfacePrepared=" + isSurfacePrepared + " isOnPrepared=" + isOnPrepared);
            }
            if (isSurfacePrepared && isOnPrepared) {
                // A player that is already playing is left alone, so repeated exposure calls do
                // not restart it.
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    int current = this.mediaPlayer.getCurrentPosition();
                    if (PubLog.debugEnabled) {
                        PubLog.logMessage("PubVideoViewBaseUtil startPlayVideo: current=" + current);
                    }
                    // A resumed video, for example one paused at 4200 ms, only gets seekTo(4200,
                    // SEEK_CLOSEST) here; neither mediaPlayerStart nor onVideoResume is called in
                    // this branch.
                    if (current > 0) {
                        mediaPlayer.seekTo(current, MediaPlayer.SEEK_CLOSEST);
                    } else {
                        // Position 0 means a fresh start: start the player, then report a resume.
                        mediaPlayerStart();
                        if (adListener != null) {
                            ((VideoPlaybackListener) adListener).onVideoResume();
                        }
                    }
                }

            } else {
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("PubVideoViewBaseUtil startPlayVideo22: isSurfacePrepared=" + isSurfacePrepared + " isOnPrepared=" + isOnPrepared);
                }
                if (!isSurfacePrepared) {
                    // The surface is missing, so a PendingPlay is stored in place of any earlier
                    // one.
                    pendingPlayTask = new PendingPlay(this);
                } else if (!isOnPrepared) {
                    if (PubLog.debugEnabled) {
                        PubLog.logMessage("PubVideoViewBaseUtil wait prepareAsync");
                    }
                }
            }
        } catch (Throwable err) {
            CrashHandler.reportException(err);
        }
    }

    public void setPubVideoStatueController(AdEventHook statusController) {
        this.statusController = statusController;
    }

    /**
     * Clears isExposurePlay first, so later start attempts stay stopped until startExposureVideo
     * runs again. The progress timer is cancelled even when nothing is playing.
     */
    public final void stopVideo() {
        try {
            isExposurePlay = false;
            cancelUpdateTimer();
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubVideoViewBaseUtil stopVideo --:");
            }
            // onVideoPause is sent only if the player was really playing, so stopping an idle or
            // already paused player sends no event.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("PubVideoViewBaseUtil mMediaPlayer.pause():");
                }
                mediaPlayer.pause();
                if (adListener != null) {
                    ((VideoPlaybackListener) adListener).onVideoPause();
                }
            }
        } catch (Throwable err) {
            CrashHandler.reportException(err);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubVideoViewBaseUtil onDetachedFromWindow onDetachedFromWindow");
            }
            stopVideo();
        } catch (Throwable err) {
            CrashHandler.reportException(err);
        }
    }

    /**
     * Releases the player, surface and texture listener and marks the view destroyed; after this,
     * setVideoPath and startPlayVideo return early.
     */
    public final void destroy() {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubVideoViewBaseUtil destroy--=");
            }
            // The flag is set before teardown, so calls made during or after teardown see the view
            // as destroyed.
            isDestroyed = true;
            if (mediaPlayer != null) {
                // The player is reset and detached from its surface before release, then dropped,
                // and later null checks skip it.
                mediaPlayer.reset();
                mediaPlayer.setSurface(null);
                mediaPlayer.release();
                mediaPlayer = null;
            }

            if (surface != null) {
                surface.release();
                surface = null;
            }

            if (textureView != null) {
                // With the listener removed, texture callbacks no longer reach this view.
                textureView.setSurfaceTextureListener(null);
                textureView = null;
            }
            // Clearing the readiness flags makes prepareAsyncIfReady and startPlayVideo find
            // nothing ready.
            isSurfacePrepared = false;
            isOnPrepared = false;
            isDataSourceSet = false;
        } catch (Throwable err) {
            CrashHandler.reportException(err);
        }

    }

    /**
     * Passes the mode to the texture view; does nothing after destroy.
     */
    public void setVideoScaleMode(int videoScaleMode) {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubVideoViewBaseUtil setVideoScaleMode=" + videoScaleMode);
            }
            if (null != textureView) {
                textureView.setVideoScaleMode(videoScaleMode);
            }
        } catch (Throwable err) {
            CrashHandler.reportException(err);
        }
    }


    /**
     * Starts a prepared player, but only while exposure is still on. If exposure was cleared in
     * the meantime, it calls stopVideo instead.
     */
    public final void mediaPlayerStart() {
        if (PubLog.debugEnabled) {
            PubLog.logMessage("PubVideoViewBaseUtil mediaPlayerStart isExposurePlay=" + isExposurePlay + " isCompletion=" + isCompletion + " isOnPrepared=" + isOnPrepared);
        }

        try {
            if ((mediaPlayer != null) && isOnPrepared) {
                if (!isExposurePlay) {
                    stopVideo();
                    return;
                }
                mediaPlayer.start();
                try {
                    if (PubLog.debugEnabled) {
                        PubLog.logMessage("PubVideoViewBaseUtil startUpdateTimer---isShown ==" + isShown());
                    }
                    // The pending timer post is removed before a new one is added, so only one
                    // copy of the progress task stays queued.
                    cancelUpdateTimer();
                    if (updateTimerTask != null) {
                        post(updateTimerTask);
                    }
                } catch (Throwable err) {
                    CrashHandler.reportException(err);
                }
                // Volume is applied after every start, so the muted or open state holds for each
                // playback.
                applyVolume();
            }
        } catch (Throwable err) {
            CrashHandler.reportException(err);
        }
    }

    /**
     * Sets the player volume to the system music stream's share of its maximum. For example,
     * system volume 5 of max 15 gives 5 / 15 ≈ 0.33 on both channels.
     */
    public final void openVolume() {
        try {
            float volume = 0f;
            try {
                if (context != null) {
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    int sysVolume;
                    if (audioManager != null)
                        sysVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    else sysVolume = 0;
                    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    if (PubLog.debugEnabled) {
                        PubLog.logMessage("sysVolume=" + sysVolume);
                    }
                    if (sysVolume > 0) {
                        volume = (sysVolume * 1.0f) / (maxVolume * 1.0f);
                    }
                }
            } catch (Throwable err) {
                CrashHandler.reportException(err);
            }
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubVideoViewBaseUtil openVolume+++volume=" + volume);
            }
            // A zero result, from a silent stream or from a failure above, falls back to full
            // volume 1.0.
            if (volume == 0) {
                volume = 1.0f;
            }
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubVideoViewBaseUtil openVolume  volume=" + volume);
            }
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(volume, volume);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }

    /**
     * isClosedVolume chooses between muting both channels at 0 and the volume computed by
     * openVolume.
     */
    public final void applyVolume() {
        try {
            if (!isClosedVolume) {
                openVolume();
            } else {
                try {
                    if (PubLog.debugEnabled) {
                        PubLog.logMessage("PubVideoViewBaseUtil closeVolume()");
                    }
                    if (mediaPlayer != null) {
                        mediaPlayer.setVolume(0, 0);
                    }
                } catch (Throwable err) {
                    CrashHandler.reportException(err);
                }
            }
        } catch (Throwable err) {
            CrashHandler.reportException(err);

        }
    }

    /**
     * updateTimer 正使用的情况下cancel
     */
    public final void cancelUpdateTimer() {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubVideoViewBaseUtil cancelUpdateTimer");
            }
            // removeCallbacks drops only runs still waiting in the view's queue; a run already
            // executing is not stopped.
            if (updateTimerTask != null) {
                removeCallbacks(updateTimerTask);
            }
        } catch (Throwable err) {
            CrashHandler.reportException(err);
        }

    }

}
