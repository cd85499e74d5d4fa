/*
 * Builds an OpenRTB-style bid request for one ad slot and posts it to the ADX URL found in the
 * config's location. The request is assembled from the slot's CustomPlatData, the shared config in
 * ConfigHolder, cached app info and cached device info. sendBidRequest builds the imp object first
 * (banner, native or video, chosen by adType), then the app, device, user, SDK, blocking and
 * regulation sections, and serializes the root only at the very end. Results reach the caller
 * through AdxResponseCallback: directly when the URL is empty, otherwise through an
 * AdxResponseHandler driven by the asynchronous OkHttp callback or by the local failure paths.
 * Several DeviceInfo and AppIdentity fields are filled lazily on those shared objects, so later
 * requests reuse them.
 */
package io.pelvator.ads;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import io.pelvator.ads.base.log.PubLog;
import io.pelvator.ads.open.data.ConfigDataRes;
import io.pelvator.ads.open.init.PubAdSDK;

import java.util.Locale;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AdxBidRequester {

    /**
     * JSON problems never escape this method: a failure while building is reported to CrashHandler
     * and leaves str empty, and that empty string is still encoded and sent if the URL is set. The
     * same happens when customPlatData is null.
     */
    public static void sendBidRequest(final CustomPlatData customPlatData, final AdxResponseCallback resultCallback) {
        ConfigDataRes.LocationBean location = ConfigHolder.getInstance().location;
        // A missing location yields an empty URL, which fails the request only after the JSON has
        // already been built.
        String adxServerUrl = location != null ? location.getAdxUrl() : "";

        String str = "";
        if (customPlatData != null) {
            Context context = AdSdkManager.getInstance().getContext();
            JSONArray currencies = new JSONArray();
            currencies.put("USD");
            JSONObject root = new JSONObject();
            try {
                int width = customPlatData.adWidth;
                int height = customPlatData.adHeight;
                int bannerwidth = width;
                int bannerheight = height;
                JSONArray imp = new JSONArray();
                JSONObject impObj = new JSONObject();
                int widgetAdFormat = customPlatData.slotType;
                int adType = customPlatData.adType;
                // adType picks the impression format: 1 is banner, 2 native and 3 video. Any other
                // value leaves the impression without an id or format object, but it still gets
                // the shared fields below.
                if (adType != 1) {
                    if (adType == 2) {
                        JSONObject nativeObj = new JSONObject();
                        // The impression id mirrors the adType, for example "2" for native.
                        impObj.put("id", String.valueOf(2));
                        ConfigDataRes.SlotBean.SlotListBean.NativeXBean nativeX = customPlatData.nativeX;
                        JSONArray assets = new JSONArray();
                        // The main image asset reuses the slot's width and height. This asset, the
                        // title asset and the sponsored asset are added even when nativeX is null.
                        assets.put(AdRequestJson.mainImageAsset(bannerwidth, bannerheight));
                        if (nativeX != null) {
                            assets.put(AdRequestJson.imageAsset(nativeX.getIconSize()));
                            int titleLength = nativeX.getTitleLength();
                            int desLength = nativeX.getDesLength();
                            // Only a negative length skips the asset, so a configured length of 0
                            // still sends it. The title block has its own try, so a failed put
                            // keeps what was already set and the object is still appended.
                            if (titleLength >= 0) {
                                JSONObject titleObj = new JSONObject();
                                JSONObject title = new JSONObject();
                                try {
                                    title.put("len", titleLength);
                                    titleObj.put("id", 4);
                                    titleObj.put("title", title);
                                    titleObj.put("required", 1);
                                } catch (Throwable throwable2) {
                                    CrashHandler.reportException(throwable2);
                                }
                                assets.put(titleObj);
                            }
                            if (desLength >= 0) {
                                assets.put(AdRequestJson.dataAsset(desLength));
                            }
                        }
                        assets.put(AdRequestJson.titleAsset());
                        assets.put(AdRequestJson.sponsoredAsset());
                        JSONObject nativeRequest = new JSONObject();
                        nativeRequest.put("ver", "1.2");
                        // Without nativeX the context defaults to 1.
                        nativeRequest.put("context", nativeX != null ? nativeX.getContext() : 1);
                        JSONArray eventtrackers = new JSONArray();
                        JSONObject et = new JSONObject();
                        et.put("event", 1);
                        JSONArray trackingMethod = new JSONArray();
                        trackingMethod.put(1);
                        et.put("methods", trackingMethod);
                        eventtrackers.put(et);
                        nativeRequest.put("eventtrackers", eventtrackers);
                        nativeRequest.put("assets", assets);
                        // The native request is embedded as a serialized JSON string in
                        // native.request, as the OpenRTB native extension expects, while ver and
                        // api sit on the outer native object.
                        nativeObj.put("request", nativeRequest.toString());
                        nativeObj.put("ver", "1.2");
                        JSONArray api = new JSONArray();
                        try {
                            api.put(3);
                            api.put(5);
                            api.put(6);
                        } catch (Throwable e2) {
                            e2.printStackTrace();
                        }
                        nativeObj.put("api", api);
                        impObj.put("native", nativeObj);
                    } else if (adType == 3) {
                        impObj.put("id", String.valueOf(3));
                        // The video object is built from the whole slot data plus its slot type.
                        impObj.put("video", AdRequestJson.buildVideoJson(customPlatData, widgetAdFormat));
                    }
                } else {
                    impObj.put("id", String.valueOf(1));
                    impObj.put("banner", AdRequestJson.buildBannerSpec(bannerwidth, bannerheight, widgetAdFormat));
                }
                impObj.put("displaymanager", "Pelvator SDK");
                impObj.put("displaymanagerver", PubAdSDK.getSdkVersionName());
                // Slot types 3, 4 and 5 mark the impression as interstitial (instl 1); every other
                // slot type sends 0.
                impObj.put("instl", (widgetAdFormat == 4 || widgetAdFormat == 5 || widgetAdFormat == 3) ? 1 : 0);
                impObj.put("tagid", customPlatData.platSlotId);
                // The floor is narrowed to float before it is stored; its currency is USD, as
                // bidfloorcur states.
                impObj.put("bidfloor", (float) customPlatData.platBidFloor);
                impObj.put("bidfloorcur", "USD");
                impObj.put("clickbrowser", 1);
                impObj.put("secure", 1);
                JSONObject extObj = new JSONObject();
                extObj.put("deeplink", 1);
                extObj.put("fallback", 1);
                impObj.put("ext", extObj);
                imp.put(impObj);
                JSONObject appJSONObject = new JSONObject();
                appJSONObject.put("id", customPlatData.platAppid);
                appJSONObject.put("name", AppInfoCacheHolder.cache.getAppName(context));
                appJSONObject.put("bundle", AppInfoCacheHolder.cache.getPackageName(context));
                ConfigDataRes.AppBean appBean = ConfigHolder.getInstance().appBean;
                // Without an appBean the app object carries only id, name and bundle. Domain, ver,
                // storeurl, cat and publisher are left out, and so are bcat, badv and bapp further
                // down.
                if (appBean != null) {
                    appJSONObject.put("domain", appBean.getDomain());
                    try {
                        // The version name is read once and cached on the shared AppIdentity. If
                        // reading it throws, the error is reported and ver is sent with whatever
                        // value the cache holds.
                        if (TextUtils.isEmpty(AppInfoCacheHolder.cache.versionName)) {
                            AppInfoCacheHolder.cache.versionName = AppIdentity.getVersionName(context);
                        }
                    } catch (Throwable e) {
                        CrashHandler.reportException(e);
                    }
                    AppIdentity appInfo = AppInfoCacheHolder.cache;
                    appJSONObject.put("ver", appInfo.versionName);
                    appJSONObject.put("storeurl", appBean.getStoreUrl());
                    JsonUtils.putJsonArray(appJSONObject, "cat", JsonUtils.toJsonArray(appBean.getCat()));
                    ConfigDataRes.AppBean.PublisherBean publisher = ConfigHolder.getInstance().appBean != null ? ConfigHolder.getInstance().appBean.getPublisher() : null;
                    JSONObject publisherObject = new JSONObject();
                    // When appBean exists the publisher object is always attached, and it stays
                    // empty if the config has no publisher.
                    if (publisher != null) {
                        publisherObject.put("id", String.valueOf(publisher.getId()));
                        publisherObject.put("name", publisher.getName());
                        JsonUtils.putJsonArray(publisherObject, "cat", JsonUtils.toJsonArray(publisher.getCat()));
                        publisherObject.put("domain", publisher.getDomain());
                    }
                    appJSONObject.put("publisher", publisherObject);
                }
                JSONObject deviceJSONObject = new JSONObject();
                DeviceInfo deviceInfo = DeviceInfoHolder.deviceInfo;
                deviceJSONObject.put("ua", deviceInfo.getUserAgent(context));
                deviceJSONObject.put("dnt", 0);
                // lmt reflects the device's limit-ad-tracking flag; below, it also decides whether
                // the advertising id is sent.
                int isLmt = deviceInfo.limitAdTracking ? 1 : 0;
                deviceJSONObject.put("lmt", isLmt);
                try {
                    // The sdkVersion field holds the device type here, with -1 meaning not
                    // computed yet. Once set, it is reused by later requests.
                    if (deviceInfo.sdkVersion == -1) {
                        // OpenRTB device types: 5 = tablet, 4 = phone
                        deviceInfo.sdkVersion = DeviceUtils.isTablet(context) ? 5 : 4;
                    }
                } catch (Throwable e) {
                    CrashHandler.reportException(e);
                }
                deviceJSONObject.put("devicetype", deviceInfo.sdkVersion);
                try {
                    // An empty manufacturer is filled from Build.MANUFACTURER once and then kept
                    // on the shared DeviceInfo.
                    if (TextUtils.isEmpty(deviceInfo.manufacturer)) {
                        deviceInfo.manufacturer = Build.MANUFACTURER;
                    }
                } catch (Throwable e) {
                    CrashHandler.reportException(e);
                }
                deviceJSONObject.put("make", deviceInfo.manufacturer);
                deviceJSONObject.put("model", deviceInfo.getModel());
                deviceJSONObject.put("os", "Android");
                deviceJSONObject.put("osv", deviceInfo.getOsVersion());
                deviceJSONObject.put("w", deviceInfo.getScreenWidth(context));
                deviceJSONObject.put("h", deviceInfo.getScreenHeight(context));
                try {
                    // An xdpi of 0 and a negative density are each treated as metrics not loaded
                    // yet. Either one triggers loadScreenMetrics before its value is sent.
                    if (deviceInfo.xdpi == 0) {
                        deviceInfo.loadScreenMetrics(context);
                    }
                } catch (Throwable e) {
                    CrashHandler.reportException(e);
                }
                deviceJSONObject.put("ppi", deviceInfo.xdpi);
                try {
                    if (deviceInfo.density < 0.0f) {
                        deviceInfo.loadScreenMetrics(context);
                    }
                } catch (Throwable e) {
                    CrashHandler.reportException(e);
                }
                deviceJSONObject.put("pxratio", deviceInfo.density);
                deviceJSONObject.put("js", 1);
                String language;
                try {
                    language = Locale.getDefault().getLanguage();
                } catch (Exception e) {
                    CrashHandler.reportException(e);
                    // If reading the default locale fails, the US locale's language code is sent
                    // instead.
                    language = Locale.US.getLanguage();
                }
                deviceJSONObject.put("language", language);
                deviceJSONObject.put("carrier", deviceInfo.getOperator(context));
                deviceJSONObject.put("connectiontype", ClientTypeHolder.connectionType);
                try {
                    // The networkType field is filled from DeviceUtils.getHardware() when empty
                    // and is sent as hwv.
                    if (TextUtils.isEmpty(deviceInfo.networkType)) {
                        deviceInfo.networkType = DeviceUtils.getHardware();
                    }
                } catch (Throwable e) {
                    CrashHandler.reportException(e);
                }
                deviceJSONObject.put("hwv", deviceInfo.networkType);
                String adid = deviceInfo.getGaid(context);
                String dpid = deviceInfo.getAndroidId(context);
                // A null or empty advertising id is normalized to an empty string.
                if (TextUtils.isEmpty(adid)) {
                    adid = "";
                }
                // With limit-ad-tracking on, ifa is omitted entirely rather than sent empty. The
                // hashed Android id dpidmd5 is sent in both cases.
                if (isLmt == 0) {
                    deviceJSONObject.put("ifa", adid);
                }
                deviceJSONObject.put("dpidmd5", Md5Utils.md5(dpid));
                JSONObject userJSONObject = new JSONObject();
                userJSONObject.put("id", AdSdkManager.getInstance().userId);
                // The slot's uuid is both the request id and sdkInfo.traceid, which ties the
                // request to its trace.
                root.put("id", customPlatData.uuid);
                root.put("imp", imp);
                root.put("app", appJSONObject);
                root.put("device", deviceJSONObject);
                root.put("user", userJSONObject);
                JsonUtils.putJsonArray(root, "install", JsonUtils.toJsonArray(ConfigHolder.getInstance().installList));
                JSONObject sdkInfo = new JSONObject();
                sdkInfo.put("sdkv", PubAdSDK.getSdkVersionName());
                // ctime is the send time in epoch milliseconds and, like init_time, is sent as a
                // string.
                sdkInfo.put("ctime", String.valueOf(System.currentTimeMillis()));
                sdkInfo.put("init_time", String.valueOf(DeviceInfoHolder.deviceInfo.getTimeOffset()));
                sdkInfo.put("traceid", customPlatData.uuid);
                root.put("sdkInfo", sdkInfo);
                root.put("at", customPlatData.at);
                root.put("test", 0);
                // tmax, the bidder's time limit in OpenRTB, is fixed at 1450 whatever the slot
                // type.
                root.put("tmax", 1450);
                root.put("cur", currencies);
                if (appBean != null) {
                    JsonUtils.putJsonArray(root, "bcat", JsonUtils.toJsonArray(appBean.getBcat()));
                    JsonUtils.putJsonArray(root, "badv", JsonUtils.toJsonArray(appBean.getBadv()));
                    JsonUtils.putJsonArray(root, "bapp", JsonUtils.toJsonArray(appBean.getBapp()));
                }
                JSONObject regsObj = new JSONObject();
                regsObj.put("coppa", AdSdkManager.getInstance().coppa ? 1 : 0);
                JSONObject regsExt = new JSONObject();
                regsExt.put("ccpa", AdSdkManager.getInstance().ccpa ? 1 : 0);
                // gdpr is the inverse of the consent flag: consent true sends 0 and consent false
                // sends 1, while coppa and ccpa map true to 1.
                regsExt.put("gdpr", AdSdkManager.getInstance().gdprConsent ? 0 : 1);
                regsObj.put("ext", regsExt);
                root.put("regs", regsObj);
                // Serialization happens only after every section above has succeeded, so any
                // exception leaves str empty.
                str = root.toString();
            } catch (Throwable e) {
                CrashHandler.reportException(e);
            }
        }
        // An empty URL fails straight through resultCallback, without a handler or an event
        // record.
        if (TextUtils.isEmpty(adxServerUrl)) {
            resultCallback.onAdxFail(AdBaseError.AD_URL_EMPTY);
            return;
        }
        // The handler wraps the callback so that each later failure also carries an AdEventRecord
        // with the URL and the start time.
        AdxResponseHandler handler = new AdxResponseHandler(resultCallback);
        MediaType type = HttpRequestUtil.jsonMediaType;
        long startTime = System.currentTimeMillis();
        try {
            if (TextUtils.isEmpty(adxServerUrl)) {
                AdEventRecord record = new AdEventRecord(adxServerUrl, startTime, AdBaseError.AD_URL_EMPTY.errorCode, false, "adx", 0L, AdBaseError.AD_URL_EMPTY.errorMessage);
                handler.onFailure(AdBaseError.AD_URL_EMPTY, record);
                return;
            }
            OkHttpClient client = HttpClientHolder.httpClient;
            // A missing shared client is reported as AD_URL_EMPTY with a record rather than as an
            // exception.
            if (client == null) {
                AdEventRecord record = new AdEventRecord(adxServerUrl, startTime, AdBaseError.AD_URL_EMPTY.errorCode, false, "adx", 0L, AdBaseError.AD_URL_EMPTY.errorMessage);
                handler.onFailure(AdBaseError.AD_URL_EMPTY, record);
                return;
            }

            // The POST body is the Base64 encoding of the JSON text, sent under the JSON media
            // type.
            String encrypt = Base64Util.encodeBase64(str);
            // Debug logging prints the raw JSON, its encoded form and the URL.
            if (PubLog.debugEnabled) {
                PubLog.logMessage("getAdxAd:json=" + str);
                PubLog.logMessage("getAdxAd:encrypt=" + encrypt);
                PubLog.logMessage("getAdxAd url: " + adxServerUrl);
            }
            RequestBody body = RequestBody.create(HttpRequestUtil.jsonMediaType, encrypt);
            Request request = new Request.Builder()
                    .url(adxServerUrl)
                    .post(body)
                    .build();
            Call call = client.newCall(request);
            // The call runs asynchronously. AdxHttpCallback gets the handler, the URL and the
            // start time, so it can route the response or a network failure back through the
            // handler.
            call.enqueue(new AdxHttpCallback(handler, adxServerUrl, startTime));
        } catch (Throwable e) {
            CrashHandler.reportException(e);
            // Any exception while preparing or enqueuing the call becomes an AD_EXCEPTION error
            // that carries the exception's message.
            AdEventRecord record = new AdEventRecord(adxServerUrl, startTime, AdBaseError.AD_EXCEPTION.errorCode, false, "adx", 0L, e.getMessage());
            handler.onFailure(new AdBaseError(AdBaseError.AD_EXCEPTION.errorCode, e.getMessage()), record);
        }
    }
}
