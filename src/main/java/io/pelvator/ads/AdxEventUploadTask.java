/*
 * Drains the stored ADX ad events once. It reads every pending AdEvent from AdxDatabaseHelper,
 * drops the ones that are empty or too old, submits the rest through HttpRequestUtil and passes
 * each resulting record to EventUploader. The outcome is left in the shared
 * AdxThreadPool.needsRetry flag. The flag is cleared only when the queue was read and found empty;
 * no network, a non-empty queue or an exception leave it true.
 */
package io.pelvator.ads;

import android.text.TextUtils;

import io.pelvator.ads.base.log.PubLog;

import java.util.ArrayList;

/**
 * @function：外部广告上报
 */
public final class AdxEventUploadTask implements Runnable {
    @Override
    public void run() {
        try {
            // Without a network nothing is read, and the flag marks that work may still be
            // pending.
            if (!ClientTypeHolder.networkAvailable) {
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("PubADXThreadPool 发送数据没有网络");
                }
                AdxThreadPool.needsRetry = true;
                return;
            }

            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubADXThreadPool ");
            }
            ArrayList<AdEvent> adxEvents = AdxDatabaseHelper.getInstance().queryAdEvents();
            // An empty queue is the only path that clears needsRetry. The timer is switched on
            // only while EventSendState is not idle.
            if (adxEvents.isEmpty()) {
                try {
                    AdxThreadPool.needsRetry = false;
                    if (!EventSendState.idle) {
                        if (PubLog.debugEnabled) {
                            PubLog.logMessage("PubADXThreadPool 数据为空定时关闭");
                        }
                        PubTimerReport.getInstance().setTimerEnabled(true);
                    }
                } catch (Throwable e) {
                    CrashHandler.reportException(e);
                }
            } else {
                // This is set before sending, so the flag stays true even if every event below
                // succeeds. Only a later run that finds the queue empty clears it.
                AdxThreadPool.needsRetry = true;
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("PubADXThreadPool adxEvents adxEvents.size()=" + adxEvents.size());
                }

                for (int i = 0; i < adxEvents.size(); ++i) {
                    AdEvent adxEvent = adxEvents.get(i);
                    if (adxEvent != null) {
                        long eventTime = adxEvent.time;

                        boolean isOverOneDay = false;
                        try {
                            long time = System.currentTimeMillis();
                            // The age is in seconds and 604800 is seven days. An event stamped
                            // 700000 seconds ago gives diff 700000, which is treated as expired.
                            long diff = (time - eventTime) / 1000L;
                            if (diff > 604800L) {
                                isOverOneDay = true;
                            }
                        } catch (Throwable e) {
                            CrashHandler.reportException(e);
                        }

                        if (PubLog.debugEnabled) {
                            PubLog.logMessage(" PubADXThreadPool isOverOneDay");
                        }

                        boolean isEmpty = TextUtils.isEmpty(adxEvent.data);

                        PubLog.logMessage("PubADXThreadPool adxEvents isEmpty" + isEmpty + " eventTime=" + eventTime + " getApi_type=" + adxEvent.apiType);

                        // Empty payloads and expired events are deleted first and never submitted.
                        // A record built from them is still dispatched when buildAdxRecord returns
                        // one.
                        if (isEmpty || isOverOneDay) {
                            AdxDatabaseHelper.getInstance().deleteAdEvent(adxEvent);
                            AdEventRecord record = HttpRequestUtil.buildAdxRecord(adxEvent);
                            if (record != null) {
                                EventUploader.dispatchEvent(record);
                            }
                            if (PubLog.debugEnabled) {
                                PubLog.logMessage("PubADXThreadPool adxEvents Expire" + adxEvent.data);
                            }

                        } else {
                            if (PubLog.debugEnabled) {
                                PubLog.logMessage("PubADXThreadPool adxEvents upload" + i);
                            }

                            // A null record means nothing is dispatched and the event stays
                            // stored. A record with isSuccess false is dispatched, but the event
                            // is kept for the next run.
                            AdEventRecord record = HttpRequestUtil.submitAdxEvent(adxEvent);

                            if (record != null) {
                                EventUploader.dispatchEvent(record);

                                if (record.isSuccess) {
                                    AdxDatabaseHelper.getInstance().deleteAdEvent(adxEvent);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception here ends the run with the remaining events still stored, and marks the
            // queue for retry.
            AdxThreadPool.needsRetry = true;
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubADXThreadPool Exception=" + e);
            }
            e.printStackTrace();
        }
    }
}
