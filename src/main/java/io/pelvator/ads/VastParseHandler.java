package io.pelvator.ads;

import io.pelvator.ads.api.bean.VideoSuccessCallback;
import io.pelvator.ads.base.log.PubLog;

/**
 * Ends a VAST load: a failure goes to the load listener, a finished chain becomes the video model.
 */
public final class VastParseHandler {
    public final VastMarkupParser parser;
    public final VideoSuccessCallback callback;

    public VastParseHandler(VastMarkupParser parser, VideoSuccessCallback callback) {
        this.parser = parser;
        this.callback = callback;
    }

    public void onFailure(AdBaseError error) {
        try {
            PubLog.logMessage("VastParseHandler onFailure " + (error != null ? error.errorMessage : ""));
            if (callback.listener != null) {
                ((LoadResultAdapter) callback.listener).onResultFail(error);
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    /**
     * root is the first document of the chain, ad the InLine one that ends it.
     */
    public void onSuccess(VastParser root, VastParser ad) {
        try {
            callback.onVideoSuccess(VastMarkupParser.buildVideoModel(root, ad));
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }
}
