/*
 * Runs one upload pass for stored ad events, with msgWhat choosing what to read from
 * AdEventDatabase: 9 reads with 9, and any other value reads with 6. The pass needs ConfigHolder's
 * reportUrl and ClientTypeHolder.networkAvailable. It serializes the batch with JsonArrayUtils,
 * posts it through HttpRequestUtil.uploadAdEvent and deletes the events only after a successful
 * upload, so failed events are read again on a later pass. EventSendState.idle is shared state
 * written on several paths, and PubTimerReport is switched when a 9 pass finds nothing.
 */
package io.pelvator.ads;

import android.text.TextUtils;

import io.pelvator.ads.base.log.PubLog;

import java.util.ArrayList;

public final class EventSendTask implements Runnable {
    public final int msgWhat;

    public EventSendTask(int msgWhat) {
        this.msgWhat = msgWhat;
    }

    @Override
    public final void run() {
        try {
            ConfigHolder reporter = ConfigHolder.getInstance();
            String reportUrl = reporter.reportUrl;

            // Without an address or a network, the pass ends at once, marks the sender idle and
            // leaves stored events untouched.
            if (TextUtils.isEmpty(reportUrl)) {
                if (PubLog.debugEnabled){
                    PubLog.logMessage("PubSdkThreadPool 上报地址url为空！");
                }
                EventSendState.idle = true;
                return;
            }
            if (!ClientTypeHolder.networkAvailable) {
                if (PubLog.debugEnabled){
                    PubLog.logMessage("PubSdkThreadPool 发送数据没有网络");
                }
                EventSendState.idle = true;
                return;
            }
            if (PubLog.debugEnabled){
                PubLog.logMessage("PubSdkThreadPool msgWhat=" + msgWhat);
            }
            ArrayList events;
            if (msgWhat == 9) {
                events = AdEventDatabase.getInstance().queryAdEvents(9);
                if (PubLog.debugEnabled){
                    PubLog.logMessage("PubSdkThreadPool events events.size()=" + events.size());
                }
                // On the 9 path, a non-empty batch sets idle to true before sending, while an
                // empty one sets it to false below.
                if (events.size() != 0) {
                    EventSendState.idle = true;
                }
            } else {
                if (PubLog.debugEnabled){
                    PubLog.logMessage("PubSdkThreadPool eventsReal_time=");
                }

                events = AdEventDatabase.getInstance().queryAdEvents(6);
            }

            if (events.size() == 0) {
                if (msgWhat == 9) {
                    EventSendState.idle = false;
                    try {

                        EventSendState.idle = false;
                        // When nothing is left to send and AdxThreadPool.needsRetry is false, the
                        // timer is enabled through PubTimerReport; when a retry is pending, the
                        // timer is left alone.
                        if (!AdxThreadPool.needsRetry) {
                            if (PubLog.debugEnabled){
                                PubLog.logMessage("PubSdkThreadPool 数据为空定时关闭");
                            }

                            PubTimerReport.getInstance().setTimerEnabled(true);
                        }
                    }catch (Throwable throwable){
                        CrashHandler.reportException(throwable);
                    }

                } else {
                    if (PubLog.debugEnabled){
                        PubLog.logMessage("PubSdkThreadPool 数据为空");
                    }
                }

            } else {

                if (PubLog.debugEnabled){
                    PubLog.logMessage("PubSdkThreadPool 数据数 " + events.size() + "msgWhat=" + msgWhat);
                }

                String sendData = JsonArrayUtils.toJsonArray(events);

                if (PubLog.debugEnabled){
                    PubLog.logMessage("PubSdkThreadPool 准备发送数据，sendData:" + sendData);
                    PubLog.logMessage("PubSdkThreadPool 准备发送数据，加密数据 sendData:");
                }

                boolean isSuccess = HttpRequestUtil.uploadAdEvent
                        (reportUrl,sendData);
                if (PubLog.debugEnabled){
                    PubLog.logMessage("PubSdkThreadPool isSuccess=" + isSuccess);
                }
                // Deleting only on success keeps failed events stored. A failed delete is printed,
                // not rethrown, so those events may be sent again on a later pass.
                if (isSuccess) {

                    try {
                        AdEventDatabase.getInstance().deleteAdEvents(events);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    if (PubLog.debugEnabled){
                        PubLog.logMessage("PubSdkThreadPool 失败了，等待下一次循环");
                    }

                }
            }


        } catch (Throwable throwable) {
            // Any error still marks the sender idle before it is reported.
            EventSendState.idle = true;
            CrashHandler.reportException(throwable);
        }

    }
}
