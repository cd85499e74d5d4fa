/*
 * Network helpers built on the shared OkHttpClient held in HttpClientHolder. Event payloads are
 * Base64-encoded and POSTed, either blocking with a boolean result (uploadAdEvent) or queued
 * (uploadSdkEventAsync). Ad-exchange tracking URLs are hit with GET, either blocking with an
 * AdEventRecord describing the outcome (submitAdxEvent) or queued. SDK exceptions go out as plain
 * JSON to the error host, and image and video fetches are queued with callbacks. Failures are
 * mostly turned into a false, a null, a listener call, a debug log or a CrashHandler report
 * instead of being thrown.
 */
package io.pelvator.ads;

import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.gson.Gson;

import io.pelvator.ads.base.log.PubLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public abstract class HttpRequestUtil {
    /**
     * Content type declared on every POST body built in this class, the Base64 payloads included.
     */
    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    /**
     * Public and non-final, so other code may replace or null it; getGson rebuilds it when null.
     */
    public static Gson gson = new Gson();
    /** The error host when the config names none; the system property pelvator.error.base points it elsewhere. */
    static String errorBase() {
        return System.getProperty("pelvator.error.base", "https://eng.sdk-host.example/err/");
    }

    /**
     * Makes a record for an ad event without sending anything: the URL cut at its query, the
     * current time, the OVER_ONE_DAY code and message, the flag true, the event's apiType and a
     * length of 0. Returns null for empty data or when anything throws, a null adEvent included.
     */
    public static AdEventRecord buildAdxRecord(AdEvent adEvent) {
        try {
            if (!TextUtils.isEmpty(adEvent.data)) {
                long currentTimeMillis = System.currentTimeMillis();
                String str = adEvent.apiType;
                String baseUrl = adEvent.data;
                // Keeps the text before the first '?', e.g. a/b?x=1 becomes a/b; a URL beginning
                // with '?' yields an empty string, and a lone '?' splits into no parts, so the
                // length check leaves it unchanged.
                if (baseUrl.contains("?")) {
                    String[] split = baseUrl.split("\\?");
                    if (split.length > 0) {
                        baseUrl = split[0];
                    }
                }
                return new AdEventRecord(baseUrl, currentTimeMillis, AdBaseError.OVER_ONE_DAY.errorCode, true, str, 0L, AdBaseError.OVER_ONE_DAY.errorMessage);
            }
            return null;
        } catch (Throwable th) {
            CrashHandler.reportException(th);
            return null;
        }
    }

    /**
     * Blocking POST, since execute() holds the calling thread until the response arrives. Returns
     * true only when the reply body is JSON whose integer status is 200; the HTTP code is merely
     * logged, and an empty URL, a missing client or any failure gives false.
     */
    public static boolean uploadAdEvent(String onlineReportUrl, String str) {
        try {
            if (!TextUtils.isEmpty(onlineReportUrl)) {
                OkHttpClient okHttpClient = HttpClientHolder.httpClient;
                if (okHttpClient != null) {
                    try {
                        String encodeBase64 = Base64Util.encodeBase64(str);
                        RequestBody create = RequestBody.create(jsonMediaType, encodeBase64);
                        if (PubLog.debugEnabled) {
                            PubLog.logMessage("uploadAdEvent url: " + onlineReportUrl);
                            PubLog.logMessage("uploadAdEvent adJson: " + str);
                            PubLog.logMessage("uploadAdEvent encrypt: " + encodeBase64);
                        }
                        Response execute = okHttpClient.newCall(new Request.Builder().url(onlineReportUrl).post(create).build()).execute();
                        PubLog.logMessage("uploadAdEvent " + (" sendResult = " + execute.code()));
                        ResponseBody body = execute.body();
                        if (body != null) {
                            String string = body.string();
                            if (PubLog.debugEnabled) {
                                PubLog.logMessage("uploadAdEvent " + (" string = " + string));
                            }
                            if (!TextUtils.isEmpty(string)) {
                                // A body that is not JSON, or has no integer status, throws
                                // JSONException, which lands in the Throwable branch below and
                                // gives false.
                                if (200 == new JSONObject(string).getInt("status")) {
                                    return true;
                                }
                            }
                        }
                        // Reached when the body is null or empty or carries a status other than
                        // 200.
                        execute.close();
                        return false;
                    } catch (IOException e) {
                        if (PubLog.debugEnabled) {
                            PubLog.logMessage("uploadAdEvent " + ("Exception IOException  e=" + e));
                        }
                        return false;
                    } catch (Throwable th) {
                        CrashHandler.reportException(th);
                        if (PubLog.debugEnabled) {
                            PubLog.logMessage("uploadAdEvent " + ("Exception e=" + th));
                        }
                        return false;
                    }
                }
            }
            PubLog.logMessage("uploadAdEvent onFailure url is empty");
            return false;
        } catch (Throwable th2) {
            CrashHandler.reportException(th2);
            return false;
        }
    }

    /**
     * Fire-and-forget variant of uploadAdEvent. EventUploadCallback receives the response on
     * OkHttp's dispatcher thread.
     */
    public static void uploadSdkEventAsync(String str, String str2) {
        try {
            // Returns once the call is queued, so the caller learns nothing about delivery; an
            // empty URL or a missing client only logs.
            if (!TextUtils.isEmpty(str)) {
                OkHttpClient okHttpClient = HttpClientHolder.httpClient;
                if (okHttpClient != null) {
                    String encodeBase64 = Base64Util.encodeBase64(str2);
                    RequestBody create = RequestBody.create(jsonMediaType, encodeBase64);
                    if (PubLog.debugEnabled) {
                        PubLog.logMessage("uploadSdkEventAsyn url: " + str);
                        PubLog.logMessage("uploadSdkEventAsyn adJson: " + str2);
                        PubLog.logMessage("uploadAdEvent encrypt: " + encodeBase64);
                    }
                    okHttpClient.newCall(new Request.Builder().url(str).post(create).build()).enqueue(new EventUploadCallback());
                    return;
                }
            }
            PubLog.logMessage("uploadSdkEventAsyn onFailure url is empty");
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    public static Gson getGson() {
        try {
            if (gson == null) {
                gson = new Gson();
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
        return gson;
    }

    /**
     * Queued GET on the event's data URL with its query kept; AdxEventCallback is built with the
     * same full URL.
     */
    public static void submitAdxEventAsync(AdEvent adEvent) {
        PubLog.logMessage("submitAdxEventAsyn");
        if (TextUtils.isEmpty(adEvent.data)) {
            PubLog.logMessage("submitAdxEventAsyn onFailure url is empty");
            return;
        }
        String str = adEvent.data;
        try {
            // A null client throws NullPointerException here, which the catch only logs in debug.
            HttpClientHolder.httpClient.newCall(new Request.Builder().url(str).get().build()).enqueue(new AdxEventCallback(str));
        } catch (Throwable th) {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("submitAdxEventAsyn " + ("Exception e=" + th));
            }
        }
    }

    /**
     * Posts a plain JSON exception report, not Base64, to errorUrl from the config, or errorBase()
     * when that is empty, followed by the app id and '/'. The app id falls back to "1" when
     * AdSdkManager has none, e.g. a base ending in /err/ with app id 42 posts to .../err/42/.
     */
    public static void reportSdkException(String str, String str2) {
        try {
            PubLog.logMessage("sdkException url=" + ("+" + (TextUtils.isEmpty(ConfigHolder.getInstance().errorUrl) ? errorBase() : ConfigHolder.getInstance().errorUrl)));
            String appId = AdSdkManager.getInstance().appId;
            String str3 = TextUtils.isEmpty(appId) ? "1" : appId;
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("msg", str);
            jSONObject.put("msgType", str2);
            jSONObject.put("sdkV", "6.0.0.22");
            jSONObject.put("appId", str3);
            // App name and package come from the cached AppIdentity, looked up with the SDK's
            // context.
            AppIdentity appInfoCache = AppInfoCacheHolder.cache;
            jSONObject.put("name", appInfoCache.getAppName(AdSdkManager.getInstance().getContext()));
            jSONObject.put("pkg", appInfoCache.getPackageName(AdSdkManager.getInstance().getContext()));
            jSONObject.put("os", "android");
            jSONObject.put("brand", DeviceUtils.getBrand());
            jSONObject.put("model", Build.MODEL);
            jSONObject.put("androidId", DeviceUtils.getAndroidId(AdSdkManager.getInstance().getContext()));
            jSONObject.put("osV", Build.VERSION.RELEASE);
            if (PubLog.debugEnabled) {
                PubLog.logMessage("sdkException sdkException =" + jSONObject.toString());
            }
            RequestBody create = RequestBody.create(jsonMediaType, jSONObject.toString());
            // The base is resolved again here rather than reused from the log line; SdkLogCallback
            // handles the reply on OkHttp's thread, and failures in this method are logged in
            // debug only, never reported to CrashHandler.
            HttpClientHolder.httpClient.newCall(new Request.Builder().url((TextUtils.isEmpty(ConfigHolder.getInstance().errorUrl) ? errorBase() : ConfigHolder.getInstance().errorUrl) + str3 + "/").post(create).build()).enqueue(new SdkLogCallback());
        } catch (Throwable th) {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("sdkException sdkException" + th.getMessage());
            }
        }
    }

    /**
     * Blocking GET of the event's URL that describes the outcome in an AdEventRecord:
     * query-stripped URL, start time, status code as text, a success flag, apiType, body length
     * and a message. Returns null for empty data or a missing client; a null adEvent throws, since
     * those checks sit outside any try.
     */
    public static AdEventRecord submitAdxEvent(AdEvent adEvent) {
        PubLog.logMessage("submitAdxEvent");
        if (TextUtils.isEmpty(adEvent.data)) {
            PubLog.logMessage("submitAdxEvent onFailure url is empty");
            return null;
        }
        OkHttpClient okHttpClient = HttpClientHolder.httpClient;
        if (okHttpClient == null) {
            PubLog.logMessage("submitAdxEvent onFailure url is empty");
            return null;
        }
        // Taken before the request, so the record carries the start time, not the finish time.
        long currentTimeMillis = System.currentTimeMillis();
        String str = adEvent.data;
        String str2 = adEvent.apiType;
        try {
            Response execute = okHttpClient.newCall(new Request.Builder().url(str).get().build()).execute();
            int code = execute.code();
            if (PubLog.debugEnabled) {
                PubLog.logMessage("submitAdxEvent " + ("onResponse " + code + " url=" + str));
            }
            // Codes 200 to 300 inclusive and 400 to 499 set the flag true: 204, 300 and 404 give
            // true, while 302 and 503 give false with length 0.
            if ((200 <= code && 300 >= code) || (400 <= code && 500 > code)) {
                // Body length in characters, or -1 when there is no body, an empty body or a
                // failed read; a body of "ok" gives 2.
                long j = -1;
                if (execute.body() != null) {
                    String str3 = null;
                    try {
                        str3 = execute.body().string();
                    } catch (IOException e) {
                        // an unreadable body is counted as empty
                    }
                    if (!TextUtils.isEmpty(str3)) {
                        j = str3.length();
                    } else {
                        j = -1;
                    }
                }
                execute.close();
                return new AdEventRecord(stripQuery(str), currentTimeMillis, String.valueOf(code), true, str2, j, "");
            } else {
                execute.close();
                return new AdEventRecord(stripQuery(str), currentTimeMillis, String.valueOf(code), false, str2, 0L, "");
            }
        } catch (IOException e2) {
            try {
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("submitAdxEvent " + ("IOException e=" + e2));
                }
                return new AdEventRecord(stripQuery(str), currentTimeMillis, AdBaseError.AD_EXCEPTION.errorCode, false, str2, 0L, e2.getMessage());
            } catch (Throwable th2) {
            }
        } catch (Throwable th3) {
            try {
                CrashHandler.reportException(th3);
                return new AdEventRecord(stripQuery(str), currentTimeMillis, AdBaseError.AD_EXCEPTION.errorCode, false, str2, 0L, th3.getMessage());
            } catch (Throwable th4) {
            }
        }
        // Reached only when building the record inside a catch branch throws.
        return null;
    }

    /**
     * Queues a GET for the image; ImageLoadCallback gets the view, listener, URL and flag. An
     * empty URL or a missing client calls onImageFail with AD_URL_EMPTY, and a throw while
     * queueing calls it with AD_EXCEPTION and the message.
     */
    public static void loadImage(ImageView imageView, ImageLoadListener imageLoadCallback3, String str, boolean z) {
        if (!TextUtils.isEmpty(str)) {
            OkHttpClient okHttpClient = HttpClientHolder.httpClient;
            if (okHttpClient != null) {
                try {
                    if (PubLog.debugEnabled) {
                        PubLog.logMessage("HttpRequestUtil \u56fe\u7247-url =" + str);
                    }
                    okHttpClient.newCall(new Request.Builder().url(str).build()).enqueue(new ImageLoadCallback(imageView, imageLoadCallback3, str, z));
                    return;
                } catch (Throwable th) {
                    CrashHandler.reportException(th);
                    imageLoadCallback3.onImageFail(new AdBaseError(AdBaseError.AD_EXCEPTION.errorCode, th.getMessage()));
                    return;
                }
            }
        }
        imageLoadCallback3.onImageFail(AdBaseError.AD_URL_EMPTY);
    }

    /**
     * Queues a GET and returns the Call so the caller can cancel it; VideoHttpCallback forwards
     * the result to videoLoadCallback. An empty URL reports AD_URL_EMPTY and returns null; if
     * newCall throws the listener gets AD_EXCEPTION and null comes back, while a throw from
     * enqueue returns the Call already made.
     */
    public static okhttp3.Call requestWithCallback(String str, VideoLoadCallback videoLoadCallback) {
        if (!TextUtils.isEmpty(str)) {
            Call call = null;
            try {
                call = HttpClientHolder.httpClient.newCall(new Request.Builder().url(str).build());
                call.enqueue(new VideoHttpCallback(videoLoadCallback));
                return call;
            } catch (Throwable th) {
                CrashHandler.reportException(th);
                videoLoadCallback.onFailure(new AdBaseError(AdBaseError.AD_EXCEPTION.errorCode, th.getMessage()));
                return call;
            }
        }
        videoLoadCallback.onFailure(AdBaseError.AD_URL_EMPTY);
        return null;
    }

    /**
     * Same cut as buildAdxRecord, e.g. a/b?x=1&y=2 becomes a/b. A null argument throws inside the
     * try, so it is reported and an empty string is returned.
     */
    public static String stripQuery(String str) {
        try {
            if (str.contains("?")) {
                String[] split = str.split("\\?");
                if (split.length > 0) {
                    return split[0];
                }
            }
            return str;
        } catch (Throwable th) {
            CrashHandler.reportException(th);
            return "";
        }
    }
}
