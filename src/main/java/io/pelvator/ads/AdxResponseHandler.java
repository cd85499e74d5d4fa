/*
 * Turns the outcome of an ad request into calls on an AdxResponseCallback, and uploads the
 * request's event record in every path that gets that far. parseResponse deserializes the JSON
 * body with the shared Gson and hands the bean to onAdxData, or reports an error instead.
 * onFailure passes a given error straight through. Both methods catch every throwable and report
 * it, so callers never see an exception.
 */
package io.pelvator.ads;

import io.pelvator.ads.api.bean.AdxResponseBean;
import io.pelvator.ads.base.log.PubLog;

/**
 * 广告请求结果回调处理
 */
public final class AdxResponseHandler {

    public final AdxResponseCallback owner;

    public AdxResponseHandler(AdxResponseCallback owner) {
        this.owner = owner;
    }

    /**
     * The error goes to the owner first and the event is uploaded as is; if the owner throws, the
     * event is not uploaded.
     */
    public void onFailure(AdBaseError baseError, AdEventRecord event){

        try{
            owner.onAdxFail(baseError);
            EventUploader.dispatchEvent(event);
        }catch (Throwable throwable){
            CrashHandler.reportException(throwable);
        }

    }

    public void parseResponse(String result,AdEventRecord event){

        try{

            if(PubLog.debugEnabled){
                PubLog.logMessage("AdxGetAdResponse json=:".concat(result));
            }

            AdxResponseBean responseBean = HttpRequestUtil.getGson().fromJson(result, AdxResponseBean.class);
            // A null bean is reported as ADX_DATA_NULL, its code and message are copied onto the
            // event before upload, and onAdxData is not called.
            if(responseBean== null){
                owner.onAdxFail(AdBaseError.ADX_DATA_NULL);
                event.sourceUrl = AdBaseError.ADX_DATA_NULL.errorCode;
                event.errorMessage = AdBaseError.ADX_DATA_NULL.errorMessage;
                EventUploader.dispatchEvent(event);
                return;
            }

            owner.onAdxData(responseBean);

            EventUploader.dispatchEvent(event);

        }catch (Throwable throwable){
            try {
                CrashHandler.reportException(throwable);
                // A parse or callback failure becomes ADX_GET_EXCEPTION carrying the exception's
                // message; the inner catch keeps a second failure here from escaping.
                owner.onAdxFail(new AdBaseError(AdBaseError.ADX_GET_EXCEPTION.errorCode,throwable.getMessage()));
                event.sourceUrl = AdBaseError.ADX_GET_EXCEPTION.errorCode;
                EventUploader.dispatchEvent(event);
            }catch (Throwable throwable2){
            }
        }
    }
}
