/*
 * OkHttp callback for an ad exchange request that turns every outcome into one call on
 * AdxResponseHandler: parseResponse for a usable body, onFailure with an AdBaseError otherwise.
 * Each call also gets an AdEventRecord built from the slotId and requestTime captured at
 * construction, plus the status or error code, a success flag, the source tag adx, and the body
 * length or an error text. The body text passes through Base64Util.decodeBase64 before it is
 * checked or parsed.
 */
package io.pelvator.ads;

import android.text.TextUtils;

import io.pelvator.ads.base.log.PubLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class AdxHttpCallback implements Callback {
    public final AdxResponseHandler callback;
    public final String slotId;
    public final long requestTime;

    public AdxHttpCallback(AdxResponseHandler callback, String slotId,  long requestTime) {
        this.callback = callback;
        this.slotId = slotId;
        this.requestTime = requestTime;
    }


    @Override
    public final void onFailure(Call call, IOException e) {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("getAdxAd onResponse onFailure: " + e.getMessage());
            }
            // A null exception produces no callback at all. Otherwise the failure is REQ_URL_FAIL
            // carrying the exception message.
            if (e != null) {
                AdEventRecord adEventRecord = new AdEventRecord(slotId,  requestTime,  AdBaseError.REQ_URL_FAIL.errorCode,  false, "adx", 0, e.getMessage());
                callback.onFailure(new AdBaseError(AdBaseError.REQ_URL_FAIL.errorCode, e.getMessage()),adEventRecord);
            }
        } catch (Throwable e1) {
            CrashHandler.reportException(e1);
        }
    }

    @Override
    public final void onResponse(Call call, Response response) {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("getAdxAd onResponse isSuccessful: " + response);
            }
            if (response != null) {
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("getAdxAd onResponse isSuccessful: " + response.isSuccessful());
                    PubLog.logMessage("getAdxAd onResponse response.body(): " + response.body());
                }
                // isSuccessful covers codes 200 to 299, and the checks below split that range: 200
                // parses, 204 is a no-fill, and any other 2xx such as 201 is a service error.
                // Non-2xx responses and missing bodies go to the final else as BODY_NULL.
                if (response.isSuccessful() && response.body() != null) {
                    // string() reads the whole body. The success record later stores the length of
                    // the decoded text, not of this raw string.
                    String string = response.body().string();
                    String body = Base64Util.decodeBase64(string);
                    int code = response.code();
                    if (PubLog.debugEnabled) {
                        PubLog.logMessage("getAdxAd onResponse code: " + code);
                        PubLog.logMessage("getAdxAd onResponse string: " + string);
                        PubLog.logMessage("getAdxAd onResponse body: " + body);
                        PubLog.logMessage("getAdxAd onResponse url: " + response.request().url() );
                    }
                    if (code == 200) {
                        // A 200 response with an empty decoded body is reported to onFailure
                        // as BODY_NULL.
                        if (!TextUtils.isEmpty(body)) {
                            AdEventRecord adEventRecord = new AdEventRecord(slotId,  requestTime,  String.valueOf(code),  true, "adx" ,body.length(),"");
                            callback.parseResponse(body,adEventRecord);
                        } else {
                            AdEventRecord adEventRecord = new AdEventRecord(slotId,  requestTime,   AdBaseError.BODY_NULL.errorCode,  false, "adx", 0, AdBaseError.BODY_NULL.errorMessage);
                            callback.onFailure(AdBaseError.BODY_NULL,adEventRecord);
                        }
                    } else if (code == 204) {
                        // The 204 case sends its own message to the handler, but the record
                        // carries BODY_NULL's message text.
                        AdEventRecord adEventRecord = new AdEventRecord(slotId,  requestTime,  String.valueOf(code),  false, "adx", 0, AdBaseError.BODY_NULL.errorMessage);
                        callback.onFailure(new AdBaseError(String.valueOf(code), "ad adx not fill"),adEventRecord);
                    } else {
                        AdEventRecord adEventRecord = new AdEventRecord(slotId,  requestTime,  String.valueOf(code),  false, "adx", 0, AdBaseError.BODY_NULL.errorMessage);
                        callback.onFailure(new AdBaseError(String.valueOf(code), "ad adx service error"),adEventRecord);
                    }
                } else {
                    AdEventRecord adEventRecord = new AdEventRecord(slotId,  requestTime,   AdBaseError.BODY_NULL.errorCode,  false, "adx", 0, AdBaseError.BODY_NULL.errorMessage);
                    callback.onFailure(AdBaseError.BODY_NULL,adEventRecord);
                }
                response.close();
            } else {
                AdEventRecord adEventRecord = new AdEventRecord(slotId,  requestTime,   AdBaseError.BODY_NULL.errorCode,  false, "adx", 0, AdBaseError.BODY_NULL.errorMessage);
                callback.onFailure(AdBaseError.BODY_NULL,adEventRecord);
            }
        } catch (IOException exception) {
            AdEventRecord adEventRecord = new AdEventRecord(slotId,  requestTime,  AdBaseError.AD_EXCEPTION.errorCode,  false, "adx", 0, exception.getMessage());
            callback.onFailure(new AdBaseError(AdBaseError.AD_EXCEPTION.errorCode, exception.getMessage()) ,adEventRecord );
        } catch (Throwable e) {
            // Any other Throwable is reported first and then turned into AD_EXCEPTION. If the
            // handler throws again here, that error is dropped so nothing escapes this method.
            try {
                CrashHandler.reportException(e);
                AdEventRecord adEventRecord = new AdEventRecord(slotId,  requestTime,  AdBaseError.AD_EXCEPTION.errorCode,  false, "adx", 0, e.getMessage());
                callback.onFailure(new AdBaseError(AdBaseError.AD_EXCEPTION.errorCode, e.getMessage()) ,adEventRecord);
            } catch (Throwable e1) {
            }
        }
    }
}
