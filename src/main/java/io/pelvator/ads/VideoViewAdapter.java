/*
 * AdEventHook over a PubVideoView: a progress-icon visibility request becomes setLoadingVisible on
 * the view, and any exception goes to CrashHandler.
 */
package io.pelvator.ads;

import io.pelvator.ads.base.log.PubLog;

public final class VideoViewAdapter implements AdEventHook {
    public final PubVideoView videoView;

    public VideoViewAdapter(PubVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public final void setProgressIconVisible(boolean visible) {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubVideoView  showProgressIcon=" + visible);
            }
            videoView.setLoadingVisible(visible);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
