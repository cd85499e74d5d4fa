/*
 * View click listener that forwards each tap to the AdCallback's onClick, logging when debug is
 * on. With a null callback the tap is ignored, and exceptions are reported rather than thrown.
 */
package io.pelvator.ads;

import android.view.View;

import io.pelvator.ads.base.log.PubLog;

public final class VideoClickListener implements View.OnClickListener {
    public final AdCallback listener;

    public VideoClickListener(AdCallback adCallback) {
        this.listener = adCallback;
    }

    @Override
    public final void onClick(View v) {
        try {
            if(PubLog.debugEnabled){
                PubLog.logMessage("PubVideoViewBaseUtil setMianUIClick");
            }
            if (listener != null) {
                listener.onClick();
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
