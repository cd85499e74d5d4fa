/*
 * Runnable that tells the handler's owner that a source's video finished playing; it logs in debug
 * mode and sends any exception to CrashHandler.
 */
package io.pelvator.ads;

import io.pelvator.ads.base.log.PubLog;

/**
 * 通知管理器：广告资源视频播放结束。
 */
public final class VideoEndTask implements Runnable {
    public final AdLoadSourceHandler owner;

    public VideoEndTask(AdLoadSourceHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("BaseOpenLoadManager onAdVideoPlayEnd ");
            }
            owner.owner.onAdLoadSourceVideoPlayEnd();
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }
}
