/*
 * Runnable that tells the handler's owner that a source's video started playing; it logs in debug
 * mode and sends any exception to CrashHandler.
 */
package io.pelvator.ads;

import io.pelvator.ads.base.log.PubLog;

/**
 * 通知管理器：广告资源开始播放视频。
 */
public final class VideoStartTask implements Runnable {
    public final AdLoadSourceHandler owner;

    public VideoStartTask(AdLoadSourceHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("BaseOpenLoadManager onAdVideoPlayStart ");
            }
            owner.owner.onAdLoadSourceVideoPlayStart();
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }
}
