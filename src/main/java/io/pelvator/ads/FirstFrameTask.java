/*
 * Runnable that reads the first frame of the video file at filePath through
 * BlurUtils.getFirstFrame and hands it to BlurUtils.setBlurredImage with the view's coverImage.
 * Failures, including a null view, are reported rather than thrown.
 */
package io.pelvator.ads;

import android.graphics.Bitmap;

import io.pelvator.ads.base.log.PubLog;

public final class FirstFrameTask implements Runnable {
    public final String filePath;
    public final PubVideoDownPlayView view;

    public FirstFrameTask(PubVideoDownPlayView pubVideoDownPlayView, String currentPath) {

        view = pubVideoDownPlayView;
        filePath = currentPath;


    }

    @Override
    public final void run() {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubVideoDownPlayView getFirstFrameFromVideo filepath=" + filePath);
            }
            Bitmap bitmap = BlurUtils.getFirstFrame(filePath);
            if (PubLog.debugEnabled) {
                PubLog.logMessage("PubVideoDownPlayView getFirstFrameFromVideo bitmap=" + bitmap);
            }
            BlurUtils.setBlurredImage(bitmap, view.coverImage);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
