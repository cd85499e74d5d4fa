/*
 * Collects the SDK's reporting entry points. uploadEvent is the common sink: it serialises a
 * JSONObject, wraps it with an event type in an SdkEvent and queues it on PubMessageManager. Each
 * other method builds a report task and schedules it with zero delay on the shared
 * ThreadPoolHolder scheduler, so the report is built and sent off the caller's thread. A failure
 * to schedule is only reported to CrashHandler.
 */
package io.pelvator.ads;

import android.text.TextUtils;

import io.pelvator.ads.base.log.PubLog;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 聚合所有事件上报入口
 */
public abstract class EventUploader {

    /**
     * 上报 SDK 事件数据到内部消息队列。
     *
     * @param record 上报的数据内容
     * @param event   事件类型
     */
    public static void uploadEvent(JSONObject record, int event) {
        try {
            // Null records are dropped silently; PlatformInitTask relies on this when its JSON
            // builder returns null.
            if (record == null) {
                return;
            }
            String data = record.toString();
            // An empty serialised string is dropped the same way.
            if (TextUtils.isEmpty(data)) {
                return;
            }
            SdkEvent adEvent = new SdkEvent(data, event);
            if (PubLog.debugEnabled) {
                PubLog.logMessage( "UploadEventSDK uploadEvent:" + adEvent.toString());
            }
            PubMessageManager.getInstance().addEvents(adEvent);
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    /**
     * 广告平台初始化上报
     *
     * @param adInfo 需要统计的广告详细信息
     * @param customPlatData2 	平台信息
     * @param platName 			平台标识
     * @param result 			错误代码
     * @param code 				错误信息
     */
    public static void platformInit(
            AdSourceInfo adInfo,//广告配置
            CustomPlatDataBase customPlatData2, //平台映射
            String platName,
            String result,
            String code
    ) {
        try {
            // The task names its parameters differently: result lands in the task's code slot and
            // code in its message slot, so they end up under the JSON keys "code" and "msg"
            // respectively.
            ThreadPoolHolder.getInstance().getScheduler().schedule(new PlatformInitTask(adInfo, customPlatData2, platName, result, code), 0L, TimeUnit.SECONDS);
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }

    }

    /**
     *
     * @param result 		  //上报的错误代码
     * @param msg 			  //上报的消息
     */
    public static void scheduleFeedback(String result, String msg) {
        try {
            ThreadPoolHolder.getInstance().getScheduler().schedule(new AppInitResultTask(result, msg), 0L, TimeUnit.SECONDS);
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }


    /**
     * 上报广告源事件
     */
    public static void reportAdLoad(
            AdSource adPlatformItem,//请求平台映射
            AdSourceInfo adInfo
    ) {
        try {
            ThreadPoolHolder.getInstance().getScheduler().schedule(new PlatShowReportTask(adPlatformItem, adInfo), 0L, TimeUnit.SECONDS);
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    /**
     * 上报填充结果
     *
     * @param adPlatformItem //请求平台映射
     * @param adInfo
     * @param result
     * @param msg
     */
    public static void reportAdStatus(
            AdSource adPlatformItem,//请求平台映射
            AdSourceInfo adInfo,
            String result,
            String msg
    ) {
        try {
            ThreadPoolHolder.getInstance().getScheduler().schedule(new PlatFillReportTask(adPlatformItem, adInfo, result, msg), 0L, TimeUnit.SECONDS);
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }


    /**
     * 管理上报接口
     */
    public static void dispatchEvent(AdEventRecord record) {
        // The null check sits outside the try, so a null record returns before the scheduler is
        // touched.
        if (record == null) {
            return;
        }
        try {
            ThreadPoolHolder.getInstance().getScheduler().schedule(new ReportTask(record), 0L, TimeUnit.SECONDS);
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

}
