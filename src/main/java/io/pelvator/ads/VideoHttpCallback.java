/*
 * Relays an OkHttp video download to a VideoLoadCallback. A body is passed to onSuccess, while a
 * missing body, a network failure or an exception in handling becomes an AdBaseError for
 * onFailure.
 */
package io.pelvator.ads;

import io.pelvator.ads.base.log.PubLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class VideoHttpCallback implements Callback {
    public final VideoLoadCallback callback;

    public VideoHttpCallback(VideoLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("downloadVideo onFailure");
            }

            this.callback.onFailure(new AdBaseError(AdBaseError.LOAD_VIDEO_ERROR.errorCode, e.getMessage()));
        } catch (Throwable e1) {
            CrashHandler.reportException(e1);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (PubLog.debugEnabled) {
            PubLog.logMessage("downloadVideo onResponse");
        }

        try {
            ResponseBody body = response.body();
            if (body != null) {
                // onSuccess must finish reading the body before it returns, because the response
                // and its body are closed right after.
                this.callback.onSuccess(body);
            } else {
                this.callback.onFailure(AdBaseError.BODY_NULL);
            }

            response.close();
        } catch (Throwable e) {
            CrashHandler.reportException(e);
            // Errors thrown while handling, including from onSuccess itself, are reported with the
            // AD_EXCEPTION code and the exception message.
            this.callback.onFailure(new AdBaseError(AdBaseError.AD_EXCEPTION.errorCode, e.getMessage()));

            if (PubLog.debugEnabled) {
                PubLog.logMessage("downloadVideo Throwable: " + e);
            }
        }
    }
}
