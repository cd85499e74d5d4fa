/*
 * A Runnable that shows or hides the video view's loading bar. It uses GONE rather than INVISIBLE,
 * so the hidden bar takes no layout space. A missing bar is skipped, and any failure goes to
 * CrashHandler.
 */
package io.pelvator.ads;

import android.view.View;

import io.pelvator.ads.base.log.PubLog;

/**
 * 加载进度条是否展示
 */
public final class LoadingVisibilityTask implements Runnable {
    public final PubVideoView videoView;
    public final boolean showLoading;
    public LoadingVisibilityTask(PubVideoView videoView, boolean showLoading){
        this.videoView=videoView;
        this.showLoading=showLoading;
    }
    @Override
    public final void run() {
        try {
            if (videoView.loadingBar != null) {
                if (PubLog.debugEnabled)
                    PubLog.logMessage("PubVideoView  showLoading=" + showLoading + "pub_loading.getVisibility()=" + videoView.loadingBar.getVisibility());
                videoView.loadingBar.setVisibility(showLoading ? View.VISIBLE : View.GONE);
            }
        }catch (Throwable throwable){
            CrashHandler.reportException(throwable);
        }
    }
    }
