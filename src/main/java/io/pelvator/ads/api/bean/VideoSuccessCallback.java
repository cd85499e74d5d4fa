/*
 * Finishes a video ad load after a VAST response has been turned into a VideoModel. It copies the
 * model, its click-through landing page and its impression and click trackers onto the shared
 * response. It then hands the model to the load manager reached through the listener and asks it
 * to start showing. Failures are reported to CrashHandler instead of thrown.
 */
package io.pelvator.ads.api.bean;

import io.pelvator.ads.CrashHandler;
import io.pelvator.ads.CustomBaseLoadManager;
import io.pelvator.ads.LoadResultAdapter;
import io.pelvator.ads.api.vast.VideoModel;
import io.pelvator.ads.base.log.PubLog;

public final class VideoSuccessCallback {
    public final ResultCallback listener;
    public final AdxResponseBean response;

    public VideoSuccessCallback(AdxResponseBean adxResponseBean, ResultCallback listener) {
        this.response=adxResponseBean;
        this.listener=listener;
    }



    /**
     * A null videoBean makes the getter calls below throw, and the outer catch reports that
     * without reaching the listener.
     */
    public void onVideoSuccess(VideoModel videoBean) {
        try {
            AdxResponseBean.setVideoModel(response,videoBean);
            AdxResponseBean.setLdp(response,videoBean.getVastClickThroughUrl());
            AdxResponseBean.setImpTrackers(response,videoBean.getImpTracking());
            AdxResponseBean.setClickTrackers(response,videoBean.getClickTracking());
            // End-card trackers are copied only when the model has an end card; otherwise those
            // response fields keep whatever they held.
            if (videoBean.getEndCardCreativeModel()!=null) {
                AdxResponseBean.setEndCardImpTrackers(response,videoBean.getEndCardCreativeModel().getImpTrackers());
                AdxResponseBean.setEndCardClickTrackers(response,videoBean.getEndCardCreativeModel().getClickTrackers());
            }

            if (listener!=null){
                LoadResultAdapter adapter = (LoadResultAdapter) listener;
                try {
                    if (PubLog.debugEnabled) {
                        PubLog.e("CustomBaseLoadManager onResultVideoSuccess");
                    }
                    CustomBaseLoadManager manager = adapter.loader.owner;
                    // videoModel is assigned before startShow so the manager can read it
                    // inside that callback.
                    manager.videoModel = videoBean;
                    manager.startShow();
                } catch (Throwable e) {
                    CrashHandler.reportException(e);
                }
            }
        }catch (Throwable e){
            CrashHandler.reportException(e);
        }

    }
}
