/*
 * Base state and reporting for one ADX-backed custom ad. loadCustomAd stores the context, listener
 * and platform data, copies mute and online from the video config, and then sends a bid request
 * with an AdxResponseCallback bound to this instance. The reporting methods read adxResponse and
 * do nothing while it is null. The click, win and loss paths claim their AtomicBoolean with
 * compareAndSet, so each fires at most once across threads. onDestroy nulls those flags, which
 * turns the guarded reports into no-ops, and releases the ad view on the main thread.
 */
package io.pelvator.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import io.pelvator.ads.api.bean.AdxResponseBean;
import io.pelvator.ads.api.vast.VideoModel;
import io.pelvator.ads.base.log.PubLog;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CustomBaseLoadManager extends ContextHolder {
    public ViewManager adView;
    public AdxResponseBean adxResponse;
    public VideoModel videoModel;//视频配置信息
    public CustomPlatData platData;
    public double price;
    /**
     * mute and online both default to true and are replaced only when loadCustomAd receives a
     * config whose video is set.
     */
    public boolean mute = true;
    public boolean online = true;
    public ConfigItem sessionRecord;

    /**
     * 是否激活或有效
     * 初始为 false，销毁后置为 false
     */
    public volatile boolean isActive;

    /**
     * 用于标记曝光是否已经上报
     */
    public AtomicBoolean impressionSent = new AtomicBoolean(false);

    /**
     * 用于标记广告点击是否已经上报
     * 原子变量防止多线程下重复上报
     */
    public AtomicBoolean clickSent = new AtomicBoolean(false);

    /**
     * 用于标记是否已上报竞胜
     * 原子变量防止多线程下重复上报
     */
    public AtomicBoolean winSent = new AtomicBoolean(false);

    /**
     * 用于标记是否已上报竞败（bid loss）
     * 原子变量防止多线程下重复上报
     */
    public AtomicBoolean lossSent = new AtomicBoolean(false);

    /**
     * 渲染完成标记（原子布尔值，多线程安全）
     * 初始为 false
     */
    public final AtomicBoolean renderedFlag = new AtomicBoolean(false);

    public boolean started=false;
    /**
     * 窗口变化
     */
    public void onSizeChanged(int w, int h){
    }


    public AdLoadListener loadCallback;


    public abstract void startLoad();
    public abstract void startPlay();

    public void onResume(){}
    public void onPause(){}
    public void onStop(){
    }

    public void onProgress(int millisUntilFinished){
    }

    /**
     * By default an auction win or loss maps straight to the once-only win or loss notice below.
     */
    public void onWon(){
        reportBidWin();
    }
    public void onLost(){
        reportBidLoss();
    }

    /**
     * This flag flips to false only when a click finds sessionRecord set. A click made while
     * sessionRecord is null does not use up the first-click mark.
     */
    public boolean firstClick = true;//第一次点击
    /**
     * 点击跳转处理，并记录本次点击是否为首次点击
     */
    public final void adClickAction(String url,String type){
        try {
            if (PubLog.debugEnabled)
                PubLog.logMessage("CustomBaseLoadManager adClickAction");
            //只有第一次点击被标记为首次点击
            if(this.sessionRecord!=null) {
                // Example: with a record set, the first call stores enabled = true and every later
                // call stores false.
                this.sessionRecord.enabled = firstClick;
                firstClick = false;
            }
            // The link opens on every call. It uses the live Activity if getPubContext still holds
            // one, and otherwise the application context.
            ClickActionUtils.openDeepLink(this.getPubContext(), url, type);
        }catch (Throwable throwable){
            CrashHandler.reportException(throwable);
        }
    }

    /**
     * 弹窗触发接口，由App主动调用显示广告
     */
    public abstract void startShow();

    public abstract void attachView(View view);

    public abstract void showError(String error);

    /**
     * 统一资源清理：
     * 1. 释放 Activity 引用
     * 2. 清空各上报标记
     * 3. 在主线程释放广告视图
     */
    public final void onDestroy() {
        try {
            if (PubLog.debugEnabled)
                PubLog.logMessage("CustomBaseLoadManager onDestroy");
            // isActive is cleared first. Then the Activity reference is dropped, so getPubContext
            // falls back to the application context.
            isActive=false;
            this.destroyActivity();
            //回收变量
            this.winSent=null;
            this.lossSent=null;
            this.impressionSent=null;
            this.clickSent=null;
            if (adView != null) {
                // The view is released on the main thread through SessionReleaser. The field is
                // cleared at once, so a second onDestroy posts nothing.
                MainThreadPoster.post(new SessionReleaser(adView));
                adView = null;
            }
        }catch (Throwable throwable){
            CrashHandler.reportException(throwable);
        }
    }

    /**
     * 渲染视图任务
     */
    public final void renderView(){
        try {
            if (PubLog.debugEnabled)
                PubLog.logMessage("CustomBaseLoadManager renderView");
            // Rendering is always posted to the main thread as a CustomAdLoader for this instance,
            // whatever thread calls renderView.
            MainThreadPoster.post(new CustomAdLoader(this));
        }catch (Throwable throwable){
            CrashHandler.reportException(throwable);
        }
    }

    /**
     * This method does not check impressionSent, so each call submits the trackers again. Callers
     * gate it, as GuardedAdListener does with its owner's impressionSent.
     */
    public final void reportImpression() {
        try {
            if(adxResponse!=null) {
                if (PubLog.debugEnabled)
                    PubLog.logMessage("CustomBaseLoadManager sendClickEvent");
                //曝光上报
                TrackingUtils.submitImpTracking(this.adxResponse.getImpTrackers(), this.adxResponse.getBidPrice());
                //burl 曝光异步 请求
                String burlTrackers = this.adxResponse.getBurl();
                double bid = this.adxResponse.getBidPrice();
                // Own try block: a scheduling failure is reported without affecting the impression
                // trackers already submitted.
                try {
                    if (!TextUtils.isEmpty(burlTrackers)) {
                        // burl goes to the shared scheduler with zero delay, so the request runs
                        // off the calling thread. An empty burl is only logged.
                        ThreadPoolHolder.getInstance().getScheduler().schedule(new BurlSubmitTask(burlTrackers, bid), 0, TimeUnit.SECONDS);
                    } else if (PubLog.debugEnabled)
                        PubLog.logMessage("AdxEventAction  submitBurl tracking is null");
                } catch (Throwable throwable) {
                    CrashHandler.reportException(throwable);
                }
            }
        }catch (Throwable throwable){
            CrashHandler.reportException(throwable);
        }
    }

    public final void reportBidWin() {
        try {
            if (adxResponse != null&&this.winSent!=null) {
                // compareAndSet claims the flag before nurl is checked, so an ad without nurl
                // still counts as notified and is never retried.
                if(this.winSent.compareAndSet(false, true)) {
                    if (PubLog.debugEnabled)
                        PubLog.logMessage("CustomBaseLoadManager bidWin");
                    String nurl = adxResponse.getNurl();
                    double bid = adxResponse.getBidPrice();
                    try {
                        if (!TextUtils.isEmpty(nurl)) {
                            // The win notice carries the bid price; the loss notice below sends
                            // only lurl.
                            ThreadPoolHolder.getInstance().getScheduler().schedule(new WinNoticeTask(nurl, bid), 0, TimeUnit.SECONDS);
                        }
                    } catch (Throwable throwable) {
                        CrashHandler.reportException(throwable);
                    }
                }
            }
        }catch (Throwable throwable){
            CrashHandler.reportException(throwable);
        }
    }

    public final void reportBidLoss(){
        try {
            if(adxResponse!=null&&this.lossSent!=null) {
                // As with the win path, the flag is claimed even when lurl turns out to be empty.
                if(this.lossSent.compareAndSet(false, true)) {
                    if (PubLog.debugEnabled)
                        PubLog.logMessage("CustomBaseLoadManager bidLoss");
                    String lurl = adxResponse.getLurl();
                    try {
                        if (!TextUtils.isEmpty(lurl)) {
                            ThreadPoolHolder.getInstance().getScheduler().schedule(new LossReportTask(lurl), 0, TimeUnit.SECONDS);
                        }
                    } catch (Throwable throwable) {
                        CrashHandler.reportException(throwable);
                    }
                }
            }
        }catch (Throwable throwable){
            CrashHandler.reportException(throwable);
        }
    }


    public final void loadCustomAd(Context context, CustomPlatData customPlatData, AdLoadListener callback) {
        try {
            this.setContext(context);
            this.loadCallback=callback;
            this.platData=customPlatData;

            // A null customPlatData skips the video settings, but the bid request below is still
            // sent, with platData null.
            if (customPlatData != null) {
                if (PubLog.debugEnabled)
                    PubLog.logMessage("CustomBaseLoadManager loadCustomAd customPlatData="+customPlatData);
                if (customPlatData.video != null) {
                    this.mute = customPlatData.video.getMute();
                    this.online = customPlatData.video.getOnline();
                }
            }
            try {
                if (PubLog.debugEnabled)
                    PubLog.logMessage("CustomBaseLoadManager loadAdxAd");
                // The bid request gets an AdxResponseCallback for this instance. Its own try means
                // a failure here is reported while the fields set above stay in place.
                AdxBidRequester.sendBidRequest(platData, new AdxResponseCallback(this));
            } catch (Throwable throwable) {
                CrashHandler.reportException(throwable);
            }
        }catch (Throwable throwable){
            CrashHandler.reportException(throwable);
        }
    }

    /**
     * Click trackers fire once per ad through clickSent. The click action then runs on every call,
     * even after onDestroy or before any bid response.
     */
    public final void handleAdClick(String from, String clickUrl) {
        try {
            if (this.adxResponse != null&&clickSent!=null) {
             //上报一次
                if(clickSent.compareAndSet(false, true)) {
                    if (PubLog.debugEnabled)
                        PubLog.logMessage("CustomBaseLoadManager sendClickEvent");
                    TrackingUtils.submitClickTracking(this.adxResponse.getClickTrackers(), this.adxResponse.getBidPrice());
                }
            }
        }catch (Throwable throwable){
            CrashHandler.reportException(throwable);
        }
        // Separate try, so a tracking failure cannot stop the click from being acted on.
        try {
            adClickAction(from,clickUrl);
        }catch (Throwable throwable){
            CrashHandler.reportException(throwable);
        }
    }
}
