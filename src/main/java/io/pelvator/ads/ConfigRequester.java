/*
 * Builds and sends the SDK config request for one app id. It gathers app, SDK and device fields
 * into a JSON object, adds an MD5 key over part of them, Base64-encodes the JSON text and POSTs it
 * asynchronously through the shared OkHttp client. The reply goes to ConfigRequestCallback, which
 * carries the caller's callback wrapped in a ConfigResponseHandler. Failures before the request is
 * queued reach that handler as failure records instead of being thrown.
 */
package io.pelvator.ads;

import android.content.Context;
import android.text.TextUtils;

import io.pelvator.ads.base.log.PubLog;
import io.pelvator.ads.open.init.PubAdSDK;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public abstract class ConfigRequester {
    public static void requestConfig(String appId, ConfigLoadCallback callback) {
        String requestUrl;
        // Stays empty if building the parameters throws, and the request is then still sent with
        // an encoded empty body.
        String parametersStr = "";
        try {
            Context context = AdSdkManager.getInstance().getContext();
            DeviceInfo deviceInfo = DeviceInfoHolder.deviceInfo;
            AppIdentity appIdentity = AppInfoCacheHolder.cache;
            try {
                // The version name is cached on the shared AppIdentity and looked up only while it
                // is empty. A lookup failure is reported, and the request goes on with whatever
                // value is present.
                if (TextUtils.isEmpty(appIdentity.versionName)) {
                    appIdentity.versionName = AppIdentity.getVersionName(context);
                }
            } catch (Throwable e) {
                CrashHandler.reportException(e);
            }
            String appVersion = appIdentity.versionName;
            // The deviceUuid field is filled from the manager's appKey.
            String deviceUUID = AdSdkManager.getInstance().appKey;
            String sdkVersion = PubAdSDK.getSdkVersionName();
            String now = String.valueOf(System.currentTimeMillis());
            String ver = ConfigHolder.getConfig().version;
            // A missing config version is sent as an empty string, so conVer and the key input
            // below agree.
            if (ver == null) {
                ver = "";
            }
            JSONObject object = new JSONObject();
            object.put("deviceUuid", deviceUUID);
            object.put("appId", appId);
            object.put("appVer", appVersion);
            object.put("sdkVer", sdkVersion);
            object.put("timestamp", now);
            object.put("conVer", ver);
            object.put("os", "Android");

            // The key input joins the seven values put above, in the order deviceUuid, appId,
            // appVer, sdkVer, timestamp, conVer, os, with no separator. Changing any of them or
            // their order changes the key.
            String stringEn = deviceUUID + appId + appVersion + sdkVersion + now + ver + "Android";
            PubLog.logMessage("  stringEn= " + stringEn);

            object.put("key", Md5Utils.md5(stringEn));
            object.put("androidId", deviceInfo.getAndroidId(context));
            object.put("gaid", deviceInfo.getGaid(context));
            object.put("osVer", deviceInfo.getOsVersion());
            object.put("manufacturer", deviceInfo.getManufacturer());
            try {
                // Brand, like deviceName below, is cached on the shared DeviceInfo and computed
                // only while empty. A failure leaves it as it was and does not stop the request.
                if (TextUtils.isEmpty(deviceInfo.brand)) {
                    deviceInfo.brand = DeviceUtils.getBrand();
                }
            } catch (Throwable e) {
                CrashHandler.reportException(e);
            }
            object.put("brand", deviceInfo.brand);
            object.put("model", deviceInfo.getModel());
            object.put("screenWidth", deviceInfo.getScreenWidth(context));
            object.put("screenHeight", deviceInfo.getScreenHeight(context));
            object.put("appPackage", appIdentity.getPackageName(context));
            try {
                if (TextUtils.isEmpty(deviceInfo.deviceName)) {
                    deviceInfo.deviceName = DeviceUtils.getDeviceName(context);
                }
            } catch (Throwable e) {
                CrashHandler.reportException(e);
            }
            object.put("deviceName", deviceInfo.deviceName);
            parametersStr = object.toString();
            if (PubLog.debugEnabled) {
                PubLog.logMessage("ConfigReq ====getParameterJson 请求参数=====" + parametersStr);
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
            if (PubLog.debugEnabled) {
                PubLog.logMessage("ConfigReq ====getParameterJson 请求参数=====Exception=" + t);
            }
        }
        // The system property pelvator.config.base points the request at another host.
        requestUrl = System.getProperty("pelvator.config.base", "https://eng.adsdk.example/config/") + appId + "/";
        ConfigResponseHandler innerCallback = new ConfigResponseHandler(callback);
        MediaType mediaType = HttpRequestUtil.jsonMediaType;
        long startTime = System.currentTimeMillis();
        try {
            // The failure record uses the "cfg" tag with zero duration, and the method returns
            // without sending anything.
            if (TextUtils.isEmpty(requestUrl)) {
                AdEventRecord record = new AdEventRecord(requestUrl, startTime, AdBaseError.AD_URL_EMPTY.errorCode, false, "cfg", 0L,
                        AdBaseError.AD_URL_EMPTY.errorMessage);
                innerCallback.onConfigFailure(AdBaseError.AD_URL_EMPTY, record);
                return;
            } else {
                String paramsEncrypt = Base64Util.encodeBase64(parametersStr);
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("getConfigData url: " + requestUrl);
                    PubLog.logMessage("getConfigData 请求参数:" + parametersStr);
                    PubLog.logMessage("getConfigData 请求参数encrypt:" + paramsEncrypt);
                }
                // The body is the Base64 text of the JSON, labelled with the JSON media type.
                RequestBody body = RequestBody.create(HttpRequestUtil.jsonMediaType, paramsEncrypt);
                Request request = (new Request.Builder()).url(requestUrl).post(body).build();
                // enqueue returns at once; the outcome later arrives on an OkHttp thread through
                // ConfigRequestCallback.
                HttpClientHolder.httpClient.newCall(request).enqueue(new ConfigRequestCallback(innerCallback, requestUrl, startTime));
            }
        } catch (Throwable e) {
            // The nested try keeps a failure while reporting or notifying from escaping
            // requestConfig.
            try {
                CrashHandler.reportException(e);
                AdEventRecord record = new AdEventRecord(requestUrl, startTime, AdBaseError.AD_EXCEPTION.errorCode, false, "cfg", 0L,
                        e.getMessage());
                innerCallback.onConfigFailure(new AdBaseError(AdBaseError.AD_EXCEPTION.errorCode, e.getMessage()), record);
            } catch (Throwable ignored) {
            }
        }

        return;
    }
}
