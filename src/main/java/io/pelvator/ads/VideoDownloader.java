/*
 * Downloads a video over HTTP into the download directory and reports failure, percent progress
 * and the saved path through a VideoDownloadCallback. download checks the URL, records the start
 * time and stores the callback, then startRequest issues an asynchronous request whose
 * VideoLoadCallback receives this instance. saveResponseBody streams the body into a new .mp4
 * file. The cancelled flag, callback and filePath are shared between these steps, and
 * saveResponseBody reports nothing unless download has stored a callback first.
 */
package io.pelvator.ads;

import android.text.TextUtils;

import io.pelvator.ads.base.log.PubLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.ResponseBody;

/**
 * 视频下载
 */
public final class VideoDownloader {


    /**
     * Handle of the request started by startRequest.
     */
    public Call call;
    // 视频保存路径
    public String filePath = "";
    public long startTime;
    /**
     * Checked before and during the copy loop; setting it stops writing at the next chunk.
     */
    public boolean cancelled = false;
    public VideoDownloadCallback callback;

    public VideoDownloader() {

    }


    // 异步下载文件
    public void download(VideoDownloadCallback callback, String url) {


        // A null or empty URL fails at once through the argument, without storing the callback or
        // starting a request.
        if(TextUtils.isEmpty(url)){
            callback.onDownloadFailure(new AdBaseError(AdBaseError.LOAD_VIDEO_ERROR.errorCode, "video url is empty"));
            return;
        }

        try {
            if(PubLog.debugEnabled) {
                PubLog.logMessage("VideoLoadStateUtils download = " + url);
            }
            this.startTime = System.currentTimeMillis();
            this.callback = callback;
            startRequest(url);
        }catch (Throwable throwable){
            callback.onDownloadFailure(new AdBaseError(AdBaseError.LOAD_VIDEO_ERROR.errorCode, throwable.getMessage()));
            CrashHandler.reportException(throwable);
        }

    }

    /**
     * synchronized so concurrent starts on one instance assign call one at a time; a failure to
     * create the request is reported through the stored callback.
     */
    public synchronized void startRequest(String videoUrl) {

        try {
                call = HttpRequestUtil.requestWithCallback(videoUrl, new VideoLoadCallback(this,videoUrl));
        }catch (Throwable throwable){
            CrashHandler.reportException(throwable);
            if(callback!=null){
                callback.onDownloadFailure(new AdBaseError(AdBaseError.LOAD_VIDEO_ERROR.errorCode, throwable.getMessage()));
            }
        }
    }

    // 下载文件-保存
    public void saveResponseBody(ResponseBody responseBody) {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            try {

                // The file name is a generated id plus .mp4 under the download directory, and
                // filePath keeps it for onDownloadComplete.
                String videoId = AdUtils.generateId();

                filePath = PathUtils.getDownloadDir() + videoId.concat(".mp4");

                if(PubLog.debugEnabled) {
                    PubLog.logMessage("VideoLoadStateUtils path: " + filePath);
                }

                File file = new File(filePath);

                long fileSize = responseBody.contentLength();
                // contentLength is -1 when unknown; forcing a minimum of 1 keeps the denominator
                // of the percentage positive.
                if (fileSize <= 0) fileSize = 1;

                long writeSize = 0;
                inputStream = responseBody.byteStream();
                outputStream = new FileOutputStream(file);

                int len;
                int currentP = 0;
                byte[] data = new byte[32 * 1024];

                // 循环写入文件，报告下载进度
                if (cancelled) {
                    // A download cancelled before the first read returns here without any
                    // callback, unlike cancellation inside the loop.
                    return;
                }
                while ((len = inputStream.read(data)) != -1) {
                    if (cancelled) {
                        if (callback != null) {
                            callback.onDownloadFailure(AdBaseError.DOWNLOAD_DESTROY);
                        }
                        return;
                    }
                    outputStream.write(data, 0, len);
                    writeSize += len;
                    // Example: with 1,000,000 bytes expected, after a first 32,768-byte read
                    // progress is (int)(3,276,800 / 1,000,000) = 3; the callback fires only when
                    // this integer rises, so at most once per whole-percent increase.
                    final int progress = (int) (writeSize * 100f / fileSize);

                    if (callback != null && progress > currentP) {
                        currentP = progress;
                        callback.onDownloadProgress(progress);
                    }
                }

                // Flushing and closing before onDownloadComplete means the file is fully written
                // when its path is handed out.
                outputStream.flush();
                inputStream.close();
                outputStream.close();

                if(PubLog.debugEnabled) {
                    PubLog.logMessage("VideoLoadStateUtils writeFinish=" + (System.currentTimeMillis() - startTime));
                }

                if (callback != null) {
                    callback.onDownloadComplete(filePath);
                }
            } catch (IOException e) {
                // 处理IO异常
                if(PubLog.debugEnabled) {
                    PubLog.logMessage("VideoLoadStateUtils IOException --: ");
                }
                if (callback != null) {
                    // An IO error while creating, reading or writing becomes CACHE_VIDEO_ERROR
                    // with the exception's message.
                    callback.onDownloadFailure(new AdBaseError(AdBaseError.CACHE_VIDEO_ERROR.errorCode, e.getMessage()));
                }
            } finally {
                // 关闭输入输出流
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        }catch (Throwable ex){

            // This outer catch also covers failures while closing the streams in finally, and
            // reports them the same way.
            if(PubLog.debugEnabled) {
                PubLog.logMessage("VideoLoadStateUtils Throwable: " + ex);
            }
            if (callback != null) {
                callback.onDownloadFailure(new AdBaseError(AdBaseError.CACHE_VIDEO_ERROR.errorCode, ex.getMessage()));
            }
        }
    }
}
