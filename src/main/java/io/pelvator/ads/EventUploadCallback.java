/*
 * OkHttp callback for asynchronous event uploads that only logs outcomes. A failure logs its
 * message. A response logs the HTTP code, then the body text in debug mode, then a success line
 * when the body's JSON status is 200.
 */
package io.pelvator.ads;

import android.text.TextUtils;

import io.pelvator.ads.base.log.PubLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public final class EventUploadCallback implements Callback {
    @Override
    public final void onFailure(Call call, IOException exception) {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("uploadSdkEventAsyn sdkException onFailure:" + exception.getMessage());
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    @Override
    public final void onResponse(Call call, Response response) {
        // A null response is ignored before any logging.
        if (response == null) {
            return;
        }
        try {
            PubLog.logMessage("uploadSdkEventAsyn  sendResult = " + response.code());
            ResponseBody body = response.body();
            if (body != null) {
                String string = body.string();
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("uploadSdkEventAsyn  string = " + string);
                }
                // A body that isn't JSON or has no integer status makes getInt throw, and the last
                // catch logs it.
                if (!TextUtils.isEmpty(string) && 200 == new JSONObject(string).getInt("status")) {
                    PubLog.logMessage("uploadSdkEventAsyn  sendResult success ");
                }
            }
            response.close();
        } catch (IOException e) {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("uploadSdkEventAsyn sdkException IOException:" + e);
            }
        } catch (Throwable e) {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("uploadSdkEventAsyn sdkException Exception:" + e);
            }
        }
    }
}
