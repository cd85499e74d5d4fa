/*
 * Turns the OkHttp result of the config request into a call on ConfigResponseHandler, paired with
 * an AdEventRecord tagged "cfg". The record holds the URL, start time, a code, a success flag, a
 * length and a message. Success needs an HTTP success status, a non-null body and non-empty text
 * after Base64 decoding; the decoded text goes to onConfigSuccess. Every other outcome reaches
 * onConfigFailure as BODY_NULL, REQ_URL_FAIL or AD_EXCEPTION.
 */
package io.pelvator.ads;

import android.text.TextUtils;

import io.pelvator.ads.base.log.PubLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ConfigRequestCallback implements Callback {
    public final ConfigResponseHandler callback;
    public final String requestUrl;
    public final long startTime;

    public ConfigRequestCallback(final ConfigResponseHandler callback, final String requestUrl, final long startTime) {
        this.callback = callback;
        this.requestUrl = requestUrl;
        this.startTime = startTime;
    }

    @Override
    public final void onFailure(final Call call, final IOException ex) {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("getConfigData onResponse onFailure: " + ex);
            }
            // With a null exception nothing is sent to the handler, so the caller gets no callback
            // for this failure.
            if (null != ex) {
                // The record takes REQ_URL_FAIL as its code, 0 as its length and the exception
                // message as its message. The error passed alongside carries the same code and
                // message.
                AdEventRecord record = new AdEventRecord(requestUrl, startTime, AdBaseError.REQ_URL_FAIL.errorCode, false, "cfg", 0L, ex.getMessage());
                AdBaseError error = new AdBaseError(AdBaseError.REQ_URL_FAIL.errorCode, ex.getMessage());
                callback.onConfigFailure(error, record);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public final void onResponse(final Call call, final Response response) {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("getConfigData onResponse isSuccessful: " + response);
            }

            if (response != null) {
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("getConfigData onResponse isSuccessful: " + response.isSuccessful());
                    PubLog.logMessage("getConfigData onResponse response.body(): " + response.body());
                }
                ResponseBody body = response.body();
                if (response.isSuccessful() && body != null) {
                    // Reading the whole body can throw IOException, which the catch below reports
                    // as AD_EXCEPTION.
                    String string = body.string();
                    // The body is treated as Base64 text, and only the decoded string is used from
                    // here on.
                    String decodeBase64 = Base64Util.decodeBase64(string);
                    if (PubLog.debugEnabled) {
                        PubLog.logMessage("getConfigData onResponse string: " + string);
                        PubLog.logMessage("getConfigData onResponse body: ".concat(decodeBase64));
                        PubLog.logMessage("getConfigData onResponse url: " + response.request().url());
                    }
                    // On this branch the HTTP status becomes the record code in both outcomes. For
                    // example, a 200 whose decoded text is empty gives code "200" with success
                    // false.
                    int code = response.code();

                    if (!TextUtils.isEmpty(decodeBase64)) {
                        // The length recorded is the decoded string's character count.
                        AdEventRecord record = new AdEventRecord(requestUrl, startTime, String.valueOf(code), true, "cfg", decodeBase64.length(), "");
                        callback.onConfigSuccess(decodeBase64, record);
                    } else {
                        AdEventRecord record = new AdEventRecord(requestUrl, startTime, String.valueOf(code), false, "cfg", 0L, AdBaseError.BODY_NULL.errorMessage);
                        callback.onConfigFailure(AdBaseError.BODY_NULL, record);
                    }
                } else {
                    // A non-success status or a missing body is reported with the BODY_NULL code,
                    // not the HTTP status.
                    AdEventRecord record = new AdEventRecord(requestUrl, startTime, AdBaseError.BODY_NULL.errorCode, false, "cfg", 0L, AdBaseError.BODY_NULL.errorMessage);
                    callback.onConfigFailure(AdBaseError.BODY_NULL, record);
                }
                // Closes the response once the handler has been called, on both the success and
                // the failure branch.
                response.close();
            } else {
                AdEventRecord record = new AdEventRecord(requestUrl, startTime, AdBaseError.BODY_NULL.errorCode, false, "cfg", 0L, AdBaseError.BODY_NULL.errorMessage);
                callback.onConfigFailure(AdBaseError.BODY_NULL, record);

            }
        } catch (IOException e) {
            AdEventRecord record = new AdEventRecord(requestUrl, startTime, AdBaseError.AD_EXCEPTION.errorCode, false, "cfg", 0L, e.getMessage());
            AdBaseError error = new AdBaseError(AdBaseError.AD_EXCEPTION.errorCode, e.getMessage());
            callback.onConfigFailure(error, record);
        } catch (Throwable e) {
            // The nested try keeps an exception thrown by the crash report or by the handler from
            // leaving this OkHttp callback.
            try {
                CrashHandler.reportException(e);
                AdEventRecord record = new AdEventRecord(requestUrl, startTime, AdBaseError.AD_EXCEPTION.errorCode, false, "cfg", 0L, e.getMessage());
                AdBaseError error = new AdBaseError(AdBaseError.AD_EXCEPTION.errorCode, e.getMessage());
                callback.onConfigFailure(error, record);
            } catch (Throwable ignored) {
            }

        }
    }
}
