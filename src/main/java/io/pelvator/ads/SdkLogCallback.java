/*
 * OkHttp callback for SDK log uploads that only logs the outcome in debug mode. It closes every
 * response it receives and discards any exception without reporting it.
 */
package io.pelvator.ads;

import io.pelvator.ads.base.log.PubLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class SdkLogCallback implements Callback {

    @Override
    public final void onFailure(Call call, IOException iOException) {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("sdkException sdkException onFailure:" + iOException.getMessage());
            }
        } catch (Throwable throwable) {
        }
    }

    @Override
    public final void onResponse(Call call, Response response) {
        try {
            if (response != null) {
                // The body is read only when debug logging is on. string() consumes the body, and
                // close runs either way so the connection is released.
                if (PubLog.debugEnabled && response.body() != null) {
                    PubLog.logMessage("sdkException sdkException onResponse:" + response.body().string());
                }
                response.close();
            }
        } catch (Throwable throwable) {
        }
    }
}
