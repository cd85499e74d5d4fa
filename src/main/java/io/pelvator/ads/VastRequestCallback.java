/*
 * Turns the OkHttp result of a VAST request into either a parse of the returned text or a failure
 * on the source's callback. Both the callback and the parser are reached through
 * vastRequest.source, so that holder must carry a source with a callback before the request
 * completes.
 */
package io.pelvator.ads;

import android.text.TextUtils;

import io.pelvator.ads.base.log.PubLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * OkHttp callback for the VAST request. Each failure path ends in source.callback.onFailure, and a
 * non-empty body goes to parse.
 */
public final class VastRequestCallback implements Callback {
    public final AdSourceHolder vastRequest;

    public VastRequestCallback(AdSourceHolder vastRequest) {
        this.vastRequest = vastRequest;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        try {
            // Keeps REQ_URL_FAIL's code but carries the exception's text; a null message becomes
            // "error is empty" inside AdBaseError.
            AdBaseError error = new AdBaseError(AdBaseError.REQ_URL_FAIL.errorCode, e.getMessage());
            VastParseHandler callback = this.vastRequest.source.callback;
            callback.onFailure(error);
            if (PubLog.debugEnabled) {
                PubLog.logMessage("getAdVastData error " + e);
            }

        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }

    }

    @Override
    public final void onResponse(Call call, Response response) {
        try {
            // isSuccessful is only logged, so a non-empty body is parsed whatever the HTTP status.
            PubLog.logMessage("getAdVastData onResponse isSuccessful: " + response.isSuccessful());
            ResponseBody body = response.body();
            if (body != null) {
                // string() reads the whole body into memory and can be called only once for each
                // response.
                String vastData = body.string();
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("getAdVast DataonResponse body: " + vastData);
                }

                if (TextUtils.isEmpty(vastData)) {
                    VastParseHandler callback = this.vastRequest.source.callback;
                    callback.onFailure(AdBaseError.BODY_NULL);
                    return;
                }

                if (PubLog.debugEnabled) {
                    PubLog.logMessage("getAdVastData onResponse url: " + response.request().url());
                }

                this.vastRequest.source.parse(vastData);
            } else {
                VastParseHandler callback = this.vastRequest.source.callback;
                callback.onFailure(AdBaseError.BODY_NULL);
            }
            response.close();
        } catch (IOException e) {
            AdBaseError error = new AdBaseError(AdBaseError.AD_EXCEPTION.errorCode, e.getMessage());
            VastParseHandler callback = this.vastRequest.source.callback;
            callback.onFailure(error);
            if (PubLog.debugEnabled) {
                PubLog.logMessage("getAdVastData IOException error: " + e);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
            AdBaseError error = new AdBaseError(AdBaseError.AD_EXCEPTION.errorCode, e.getMessage());
            VastParseHandler callback = this.vastRequest.source.callback;
            callback.onFailure(error);
        }

    }

}
