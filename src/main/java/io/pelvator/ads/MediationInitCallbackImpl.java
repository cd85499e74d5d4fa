/*
 * Receives a mediation platform's init result for one AdSource during an AdLoadManager load. On
 * success it reports the init and, unless the owner's resultFlag is already set, attaches an
 * AdLoadListener to the source adapter and starts its ad load; if resultFlag is set, it marks the
 * source with LOAD_AD_TIMEOUT instead. On failure it records SOURCE_INIT_FAIL on the source and
 * asks the owner to recheck whether loading is finished. Reports go through EventUploader or
 * straight onto the ThreadPoolHolder scheduler.
 */
package io.pelvator.ads;

import io.pelvator.ads.base.adapter.MediationInitCallback;
import io.pelvator.ads.base.log.PubLog;

import java.util.concurrent.TimeUnit;

/**
 * 广告聚合平台初始化回调，封装了平台初始化成功或失败的处理逻辑，并在初始化成功后发起广告请求。
 */
public final class MediationInitCallbackImpl implements MediationInitCallback {

    public final AdLoadManager owner;
    public final AdSource poolingAdapter;
    /**
     * tagNamea and snameA appear only in log lines and in the failure text stored on the source.
     */
    public final String tagNamea;

    public final String snameA;
    public final AdSourceInfo contextCallback;
    public final AdSourceAdapter bidListener;

    public MediationInitCallbackImpl(AdLoadManager bannerManager,
                              AdSource pushPoolAdapter,
                              String tagNamea,
                              String snameA,
                              AdSourceInfo contextCallback,
                              AdSourceAdapter bidListener
    )  {

        this.owner = bannerManager;
        this.poolingAdapter = pushPoolAdapter;
        this.tagNamea = tagNamea;

        this.snameA = snameA;
        this.contextCallback = contextCallback;
        this.bidListener = bidListener;
    }

    /**
     * 初始化成功回调方法，处理平台初始化成功后的逻辑，包括上报事件并发起广告加载。
     */
    @Override
    public final void onInitSuccess() {
        try {
            PubLog.logMessage( this.owner.logTag + "  init onInitSuccess adTypeName=" + this.tagNamea + " adPlatName" + this.snameA + " isTimeOut=" + this.owner.resultFlag);

            //超时直接退出
            if (this.owner.resultFlag) {
                // State changes are made under the AdSource's monitor; platName and platKey are
                // assigned outside it and here hold the error code and message.
                synchronized (this.poolingAdapter) {
                    this.poolingAdapter.state = 4;
                }
                AdBaseError errorInfo = AdBaseError.LOAD_AD_TIMEOUT;
                String errorCode = errorInfo.errorCode;
                String errorMsg = errorInfo.errorMessage;
                this.poolingAdapter.platName = errorCode;
                this.poolingAdapter.platKey = errorMsg;
                //上报平台 初始化 结果
                EventUploader.platformInit(this.contextCallback, this.poolingAdapter.adapterConfig, this.poolingAdapter.platId, errorCode, errorMsg);
                return;
            }

            // 上报当前平台初始化成功事件
            try {
                // Scheduling failures for this report are caught locally, so the ad load below
                // still proceeds.
                ThreadPoolHolder.getInstance().getScheduler().schedule(new PlatformInitSuccessTask(this.contextCallback, this.poolingAdapter.adapterConfig, this.poolingAdapter.platId), 0L, TimeUnit.SECONDS);
            } catch (Throwable t) {
                CrashHandler.reportException(t);
            }

            //平台 初始化成功 发起广告请求
            if (this.bidListener == null) {
                // Without an adapter there is nothing to load, so only the init success is
                // reported.
                return;
            }
            //传递 广告请求上下文到适配器
            this.bidListener.loadListener = new AdLoadListener(this.owner, this.poolingAdapter, this.contextCallback);
            //上报 广告平台发起广告请求
            try {
                // The listener is attached before loadAd is called, so results from the load reach
                // an AdLoadListener tied to this owner and source.
                ThreadPoolHolder.getInstance().getScheduler().schedule(new PlatReqReportTask(this.poolingAdapter, this.contextCallback), 0L, TimeUnit.SECONDS);
            } catch (Throwable t) {
                CrashHandler.reportException(t);
            }
            //发起广告加载
            this.bidListener.loadAd(this.owner.getPubContext(), this.poolingAdapter.adapterConfig);
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    /**
     * 初始化失败回调方法，处理平台初始化失败后的逻辑，包括上报失败事件并触发广告加载完成检查。
     * @param msg 错误信息
     */
    @Override
    public final void onInitFail(String msg) {
        try {
            PubLog.logMessage( this.owner.logTag + "  init onInitSuccess adTypeName=" + this.tagNamea + " adPlatName" + this.snameA + " isTimeOut=" + this.owner.resultFlag);

            AdBaseError errorInfo = AdBaseError.SOURCE_INIT_FAIL;
            String errorCode = errorInfo.errorCode;
            String errorMsg = errorInfo.errorMessage;
            // platKey gets a composed detail, for example "<errorMessage>:adTypeName=X
            // adPlatName=Y msg=Z", while the init report below carries only the raw msg.
            StringBuilder sb = new StringBuilder();
            sb.append(errorMsg);
            sb.append(":adTypeName=");
            sb.append(this.tagNamea);
            sb.append(" adPlatName=");
            sb.append(this.snameA);
            sb.append(" msg=");
            sb.append(msg);

            // 上报当前平台初始化事件
            EventUploader.platformInit(this.contextCallback, this.poolingAdapter.adapterConfig, this.poolingAdapter.platId, errorCode, msg);

            //修改广告源池 状态
            synchronized (this.poolingAdapter) {
                this.poolingAdapter.state = 2;
            }
            // The state and error fields are written before checkLoadFinished runs, so the owner's
            // recheck sees them updated.
            this.poolingAdapter.platName = errorCode;
            this.poolingAdapter.platKey = sb.toString();
            //检查加载是否完成
            this.owner.checkLoadFinished();
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }
}
