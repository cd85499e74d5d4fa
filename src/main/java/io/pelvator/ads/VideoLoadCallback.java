/*
 * Passes a download response on to a VideoDownloader. A body goes to saveResponseBody and a
 * failure goes to the loader's callback as onDownloadFailure. Any exception while doing either is
 * reported and turned into a LOAD_VIDEO_ERROR failure. The url field is used only in debug
 * logging.
 */
package io.pelvator.ads;

import io.pelvator.ads.base.log.PubLog;

import okhttp3.ResponseBody;

/**
 * Passes download results on to the VideoDownloader. Both paths do nothing once loader.cancelled is
 * set.
 */
public  final class VideoLoadCallback {
    public final VideoDownloader loader;
    public final String url;

    public VideoLoadCallback(VideoDownloader loader,  String url) {
        this.loader = loader;
        this.url = url;
    }


    public final void onSuccess(ResponseBody body) {
        if (PubLog.debugEnabled) {
            // Logs the time elapsed since loader.startTime; for example, it logs 350 if the loader
            // started 350 ms earlier. This log runs even after cancellation.
            PubLog.logMessage("VideoLoadStateUtils onSuccess end= " + (System.currentTimeMillis() - loader.startTime));
        }
        if (!loader.cancelled) {
            try {
                loader.saveResponseBody(body);
            } catch (Throwable e) {
                CrashHandler.reportException(e);
                if (null != loader.callback) {
                    loader.callback.onDownloadFailure(new AdBaseError(AdBaseError.LOAD_VIDEO_ERROR.errorCode, e.getMessage()));
                }
            }
        }
    }

    public final void onFailure(AdBaseError adBaseError) {
        try {
            if (!loader.cancelled) {
                if (null != loader.callback) {
                    loader.callback.onDownloadFailure(adBaseError);
                }
                if (PubLog.debugEnabled) {
                    PubLog.logMessage("VideoLoadStateUtils 初始化  下载已失败 ：" + url);
                    if (adBaseError != null) {
                        PubLog.logMessage("VideoLoadStateUtils 初始化  adBaseError ："+adBaseError.toString());
                    }
                }
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
            // Errors raised in the failure path, including by the callback itself, lead to a
            // second onDownloadFailure call with LOAD_VIDEO_ERROR, and this fallback does not
            // check cancelled.
            if (null != loader.callback) {
                loader.callback.onDownloadFailure(new AdBaseError(AdBaseError.LOAD_VIDEO_ERROR.errorCode, e.getMessage()));
            }
        }
    }
}
