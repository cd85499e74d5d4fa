/*
 * Receives the result of the ADX request on behalf of a CustomBaseLoadManager. onAdxData stores
 * the response on the owner, parses its bid into owner.sessionRecord through a LoadResultAdapter
 * wrapping this callback, and records the bid price. A null response is reported as ADX_RESP_NULL,
 * and onAdxFail forwards the given error, both through the owner's loadCallback.
 */
package io.pelvator.ads;

import io.pelvator.ads.api.bean.AdxResponseBean;
import io.pelvator.ads.base.log.PubLog;

import java.io.Serializable;

public final class AdxResponseCallback {
    public final CustomBaseLoadManager owner;

    public AdxResponseCallback(CustomBaseLoadManager owner) {
        this.owner = owner;
    }

    public final void onAdxData(Serializable data) {
        // The cast runs before the try block, so a payload of another type throws
        // ClassCastException to the caller instead of reaching CrashHandler.
        AdxResponseBean bean = (AdxResponseBean) data;
        try {
            // The response is stored even when it is null, which replaces any earlier response on
            // the owner.
            owner.adxResponse = bean;
            if (null != bean) {
                owner.sessionRecord = bean.parseBid(new LoadResultAdapter(this));
                // The price is read after parseBid has run, and the debug log formats it to six
                // decimals, e.g. 1.5 logs as 1.500000.
                owner.price = bean.getBidPrice();
                if (PubLog.debugEnabled)
                    PubLog.logMessage("CustomBaseLoadManager getAdxData ecpm=".concat(String.format("%.6f", owner.price)));
            } else {
                if (null != owner.loadCallback) {
                    String errorCode = AdBaseError.ADX_RESP_NULL.errorCode;
                    String errorMessage = AdBaseError.ADX_RESP_NULL.errorMessage;
                    owner.loadCallback.onAdLoadError(errorCode, errorMessage);
                }
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    public final void onAdxFail(AdBaseError error) {
        try {
            if (PubLog.debugEnabled)
                PubLog.logMessage("CustomBaseLoadManager getAdxData onFail");

            // Both the callback and the error must be present, so a null error reaches no one.
            if (null != owner.loadCallback && null != error) {
                owner.loadCallback.onAdLoadError(error.errorCode, error.errorMessage);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }

}
