/*
 * Timer task for periodic reporting. Each run retries earlier tracking uploads through
 * AdxThreadPool, then uploads all stored events of type 9 when the config has an errorUrl. When
 * that URL is empty, the event upload is skipped.
 */
package io.pelvator.ads;

import android.text.TextUtils;

import io.pelvator.ads.base.log.PubLog;

public final class ReportUploadTask implements Runnable {
    public ReportUploadTask() {
    }

    @Override
    public final void run() {
        if (PubLog.debugEnabled) {
            PubLog.logMessage("PubTimerReport upload");
        }
        // The returned class is discarded; only what getInstance does matters here.
        PubMessageManager.getInstance().getClass();
        try {
            // Tracking URLs that failed before are tried again on each tick.
            AdxThreadPool.startUpload();
            String config = ConfigHolder.getConfig().errorUrl;
            PubLog.logMessage("PubMessage errorUrl:" + ConfigHolder.getConfig().errorUrl);
            // A null or empty errorUrl skips the upload, and the skip is logged only in debug
            // mode.
            if (TextUtils.isEmpty(config)) {
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("PubMessage 9,上报所有事件，但没有配置url！");
                }
            } else {
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("PubMessage 9,上报所有事件，发送消息，读取本地所有事件进行上报！");
                }
                EventSendState.uploadAll(9);
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }
}
