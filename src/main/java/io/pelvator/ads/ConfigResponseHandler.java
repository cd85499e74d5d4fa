/*
 * Turns the raw outcome of a config request into a parsed result or an error for the load
 * callback, then dispatches the request's event record. In each path the callback is told before
 * the event goes out. Parse results that are null or malformed become failures.
 */
package io.pelvator.ads;

import io.pelvator.ads.base.log.PubLog;
import io.pelvator.ads.open.data.ConfigDataRes;

public final class ConfigResponseHandler {
    public final ConfigLoadCallback loadManager;

    public ConfigResponseHandler(ConfigLoadCallback callback) {
        loadManager = callback;
    }

    public final void onConfigSuccess(String json, AdEventRecord event) {
        try {
            ConfigDataRes res = HttpRequestUtil.getGson().fromJson(json, ConfigDataRes.class);
            // Gson yields null for empty input, which is reported as missing config data rather
            // than as a parse error.
            if (res == null) {
                AdBaseError error = AdBaseError.CONFIG_DATA_NULL;
                loadManager.onConfigFailed(error);
                event.sourceUrl = error.errorCode;
                event.errorMessage = error.errorMessage;
                EventUploader.dispatchEvent(event);
                return;
            }
            loadManager.onConfigLoaded(json, res);
            // The event's sourceUrl field carries the response code on success and the error code
            // on failure.
            event.sourceUrl = String.valueOf(res.getCode());
            EventUploader.dispatchEvent(event);
        } catch (com.google.gson.JsonSyntaxException e) {
            // The raw JSON is appended so the reported exception shows what failed to parse.
            CrashHandler.reportException(new Throwable(e.getMessage() + "   " + json));
            AdBaseError error = AdBaseError.ADX_GET_EXCEPTION;
            loadManager.onConfigFailed(new AdBaseError(error.errorCode, e.getMessage()));
            event.sourceUrl = error.errorCode;
            EventUploader.dispatchEvent(event);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    public final void onConfigFailure(AdBaseError error, AdEventRecord event) {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("ConfigGetResponse onFailure: " + (error != null ? error.errorMessage : ""));
            }
            loadManager.onConfigFailed(error);
            EventUploader.dispatchEvent(event);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
