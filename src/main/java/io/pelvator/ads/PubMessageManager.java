/*
 * Lazy singleton that queues reporting events for upload. addEvents stores an SdkEvent in
 * AdEventDatabase, and addAdxEvents stores an AdEvent in AdxDatabaseHelper. If the store throws,
 * the event is sent straight away through HttpRequestUtil instead. Both methods then disable the
 * PubTimerReport timer and start an upload. Both are synchronized on the instance, so their writes
 * never overlap, and events with an empty payload are ignored entirely.
 */
package io.pelvator.ads;

import android.text.TextUtils;

import io.pelvator.ads.base.log.PubLog;

import java.util.ArrayList;

public final class PubMessageManager {
    /**
     * The field is volatile so that the double-checked locking in getInstance lets other threads
     * see a fully constructed instance.
     */
    public static volatile PubMessageManager instance;

    public static PubMessageManager getInstance() {
        if (instance == null) {
            synchronized (PubMessageManager.class) {
                if (instance == null) {
                    instance = new PubMessageManager();
                }
            }
        }
        return instance;
    }

    public final synchronized void addEvents(SdkEvent event) {
        try {
            // A null event throws NullPointerException here, which the outer catch reports. An
            // empty eventString queues nothing and triggers no upload.
            if (!TextUtils.isEmpty(event.eventString)) {
                if (PubLog.debugEnabled){
                    PubLog.logMessage("PubMessage addAdEvent:");
                }
                try {
                    AdEventDatabase.getInstance().addAdEvent(event);
                } catch (Exception e) {
                    if (PubLog.debugEnabled) {
                        PubLog.logMessage("PubMessage addAdEvent:Exception=" + e);
                    }
                    try {
                        CrashHandler.reportException(e);
                        // The fallback wraps the single event in a list, serializes it as a JSON
                        // array and posts it to the configured report URL.
                        ArrayList<SdkEvent> list = new ArrayList<>();
                        list.add(event);
                        String data = JsonArrayUtils.toJsonArray(list);
                        if (PubLog.debugEnabled) {
                            PubLog.logMessage("PubMessage addEvents Exception 准备发送数据，加密数据 sendData:");
                        }
                        // Database write failed: send the event directly instead
                        HttpRequestUtil.uploadSdkEventAsync(ConfigHolder.getInstance().reportUrl, data);
                    } catch (Throwable ignored) {
                    }
                }
                // This runs whether the database write succeeded or fell back to a direct send.
                PubTimerReport.getInstance().setTimerEnabled(false);
                // Events of type 6 upload with 6 and every other type with 9. For example, an
                // event of type 3 leads to uploadAll(9).
                if (6 != event.eventType){
                    EventSendState.uploadAll(9);
                } else {
                    EventSendState.uploadAll(6);
                }
            }
        } catch (Throwable e){
            CrashHandler.reportException(e);
        }
    }

    public final synchronized void addAdxEvents(AdEvent event){
        try {
            if (!TextUtils.isEmpty(event.data)) {
                if (PubLog.debugEnabled){
                    PubLog.logMessage("PubMessage addAdxEvents:");
                }
                try {
                    AdxDatabaseHelper.getInstance().addAdEvent(event);
                } catch (Exception e) {
                    // The fallback here submits the AdEvent itself, and unlike addEvents it does
                    // not report the exception to CrashHandler.
                    HttpRequestUtil.submitAdxEventAsync(event);
                    if (PubLog.debugEnabled) {
                        PubLog.logMessage("PubMessage addAdxEvents Exception 准备发送数据，加密数据 sendData:");
                    }
                }
                PubTimerReport.getInstance().setTimerEnabled(false);
                // There is no split by event type here; every ADX event starts the same upload.
                AdxThreadPool.startUpload();
            }
        } catch (Throwable e){
            CrashHandler.reportException(e);
        }
    }
}
