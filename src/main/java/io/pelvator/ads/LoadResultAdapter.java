/*
 * Turns a result failure into a load error on the owning loader's load callback. It logs when
 * debug output is on and reports any thrown error.
 */
package io.pelvator.ads;

import io.pelvator.ads.api.bean.ResultCallback;
import io.pelvator.ads.base.log.PubLog;

public final class LoadResultAdapter
        implements ResultCallback {
    public final AdxResponseCallback loader;

    public LoadResultAdapter(AdxResponseCallback loader) {
        this.loader = loader;
    }

    @Override
    public final void onResultFail(AdBaseError error) {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("CustomBaseLoadManager onResultFail");
            }
            AdLoadListener loadingListener = this.loader.owner.loadCallback;
            if (loadingListener != null) {
                // A non-null error is always reported with ADX_RESP_NULL's code and message,
                // whatever error was passed in; a null error sends empty strings for both.
                String errorCode = error != null ? AdBaseError.ADX_RESP_NULL.errorCode : "";
                String msg = error != null ? AdBaseError.ADX_RESP_NULL.errorMessage : "";
                loadingListener.onAdLoadError(errorCode, msg);
            }
        } catch (Throwable ex) {
            CrashHandler.reportException(ex);
        }
    }
}
