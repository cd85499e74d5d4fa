/*
 * Builds the JSON bodies for report events in layers. buildSlotJson sets the app, slot, device,
 * SDK and time fields. buildPlatformJson adds config and platform ids on top of it, and
 * buildDeviceJson adds device and screen fields. buildNetJson adds request timing on top of the
 * device body, with actType "net". Every builder reports exceptions instead of throwing, so a
 * caller may get a partly filled object.
 */
package io.pelvator.ads;

import android.app.Application;
import android.text.TextUtils;

import io.pelvator.ads.open.data.ConfigDataRes;
import io.pelvator.ads.open.init.PubAdSDK;

import org.json.JSONObject;

public abstract class ReportJsonUtil {

    /**
     * Keys are filled in order, so an exception, such as one from a null
     * DeviceInfoHolder.deviceInfo, leaves only the keys put before it; the type argument goes into
     * actType.
     */
    public static JSONObject buildSlotJson(AdSourceInfo request, String type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", AdSdkManager.getInstance().appId);
            // buildDeviceJson passes null here, so device reports carry no slotId, uid or
            // slotType.
            if (request != null) {
                jsonObject.put("slotId", request.tag);
                jsonObject.put("uid", request.extraInfo);
                jsonObject.put("slotType", request.priority);
            }

            DeviceInfo deviceInfo = DeviceInfoHolder.deviceInfo;
            jsonObject.put("os", "Android");
            jsonObject.put("osv", deviceInfo.getOsVersion());
            jsonObject.put("appV", AppInfoCacheHolder.cache.getAppVersion(AdSdkManager.getInstance().getContext()));

            jsonObject.put("localUid", AdSdkManager.getInstance().appKey);
            jsonObject.put("time", System.currentTimeMillis());
            jsonObject.put("actType", type);
            jsonObject.put("foreback", PubActivityLifecycle.getInstance().isToForeground);
            jsonObject.put("sdkV", PubAdSDK.getSdkVersionName());
            jsonObject.put("cType", ClientTypeHolder.clientType);
            jsonObject.put("anId", deviceInfo.getAndroidId(ContextUtils.getApplicationOrInit()));
            jsonObject.put("gaid", deviceInfo.getGaid(ContextUtils.getApplicationOrInit()));
            jsonObject.put("carrier", deviceInfo.getOperator(ContextUtils.getApplicationOrInit()));
            ConfigDataRes.AppBean appBean = ConfigHolder.getInstance().appBean;
            // test falls back to 0 when ConfigHolder has no appBean.
            jsonObject.put("test", (appBean != null) ? appBean.getTest() : 0);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
        return jsonObject;
    }

    /**
     * Adds dsp, crid and adType only when a config is given, and platAppId and platSlotId only
     * when platform data is given; platform comes from sub. PlatReqReportTask passes a null
     * config, so its events carry no config keys.
     */
    public static JSONObject buildPlatformJson(AdSourceInfo request, CustomPlatDataBase platData, ConfigItem config, String type, String sub) {
        JSONObject jsonObject = null;
        try {
            jsonObject = buildSlotJson(request, type);
            if (config != null) {
                jsonObject.put("dsp", config.url);
                jsonObject.put("crid", config.key);
                jsonObject.put("adType", config.name);
            }
            jsonObject.put("platform", sub);
            if (platData != null) {
                jsonObject.put("platAppId", platData.platAppid);
                jsonObject.put("platSlotId", platData.platSlotId);
            }

            return jsonObject;

        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
        return jsonObject;

    }


    public static JSONObject buildDeviceJson(String type) {
        JSONObject jsonObject = null;
        try {
            jsonObject = buildSlotJson(null, type);
            DeviceInfo deviceInfo=DeviceInfoHolder.deviceInfo;
            jsonObject.put("mf", deviceInfo.getManufacturer());
            try {
                // brand, deviceName and densityDpi are filled once into the shared DeviceInfo and
                // reused on later reports. Each lookup has its own try, so a failure leaves that
                // value unset without dropping the later keys.
                if (TextUtils.isEmpty(deviceInfo.brand)) {
                    deviceInfo.brand= DeviceUtils.getBrand();
                }
            } catch (Throwable e) {
                CrashHandler.reportException(e);
            }
            jsonObject.put("brand", deviceInfo.brand);
            jsonObject.put("model", deviceInfo.getModel());
            Application context= ContextUtils.getApplicationOrInit();
            try {
                if (TextUtils.isEmpty(deviceInfo.deviceName)) {
                    deviceInfo.deviceName= DeviceUtils.getDeviceName(context);
                }
            } catch (Throwable e) {
                CrashHandler.reportException(e);
            }
            jsonObject.put("deviceName", deviceInfo.deviceName);
            jsonObject.put("initTime", deviceInfo.getTimeOffset());
            jsonObject.put("bundle", AppInfoCacheHolder.cache.getPackageName(ContextUtils.getApplicationOrInit()));
            jsonObject.put("sw", deviceInfo.getScreenWidth(ContextUtils.getApplicationOrInit()));
            jsonObject.put("sh", deviceInfo.getScreenHeight(ContextUtils.getApplicationOrInit()));
            context= ContextUtils.getApplicationOrInit();
            try {
                // A densityDpi of 0 is treated as metrics not yet loaded, so loadScreenMetrics
                // runs before resolution is read.
                if (deviceInfo.densityDpi == 0) {
                    deviceInfo.loadScreenMetrics(context);
                }
            } catch (Throwable e) {
                CrashHandler.reportException(e);
            }
            jsonObject.put("resolution", deviceInfo.densityDpi);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
        return jsonObject;
    }

    /**
     * A null record yields just the device body with actType "net".
     */
    public static JSONObject buildNetJson(AdEventRecord adRequest) {

        JSONObject jsonObject = null;
        try {
            jsonObject = buildDeviceJson("net");
            if (adRequest != null) {
                // The record's fields map to keys as follows: adId becomes url, offset becomes
                // bodysize, elapsedTime becomes take, appKey becomes type and sourceUrl becomes
                // code.
                jsonObject.put("url", adRequest.adId);
                jsonObject.put("reqtime", adRequest.startTime);
                jsonObject.put("bodysize", adRequest.offset);
                jsonObject.put("take", adRequest.elapsedTime);
                jsonObject.put("type", adRequest.appKey);
                // isSuccess true gives 0, false gives 1.
                jsonObject.put("result", (adRequest.isSuccess) ? 0 : 1);
                jsonObject.put("code", adRequest.sourceUrl);
                jsonObject.put("msg", adRequest.errorMessage);
            }

            return jsonObject;

        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
        return jsonObject;

    }


}
