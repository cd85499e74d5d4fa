/*
 * OkHttp callback for tracking URLs fired directly. It logs the outcome and the URL only when
 * debug logging is on, and does nothing else, so a failed URL is not sent again here.
 */
package io.pelvator.ads;

import io.pelvator.ads.base.log.PubLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Outcome of a tracking URL fired without queueing it: only logged.
 */
public final class AdxEventCallback implements Callback {
    public final String url;

    public AdxEventCallback(String url) {
        this.url = url;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        if (PubLog.debugEnabled) {
            PubLog.logMessage("submitAdxEventAsyn onFailure url=" + url + " e=" + e);
        }
    }

    @Override
    public final void onResponse(Call call, Response response) {
        if (PubLog.debugEnabled) {
            PubLog.logMessage("submitAdxEventAsyn onResponse " + response.code() + " url=" + url);
        }
        // The body is never read; closing the response frees its connection.
        response.close();
    }
}
