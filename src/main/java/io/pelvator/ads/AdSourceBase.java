package io.pelvator.ads;

import android.text.TextUtils;

import io.pelvator.ads.base.log.PubLog;

import okhttp3.Request;

/**
 * Loads a VAST chain: each Wrapper's VASTAdTagURI is fetched and parsed in turn until an InLine ad
 * ends the chain. Each document is the parent of the one before it, so the first document's
 * collect methods walk the whole chain and the InLine document has no parent.
 */
public final class AdSourceBase {
    /** Wrappers followed at most (VAST's recommended limit). */
    public static final int MAX_WRAPPERS = 5;
    public final VastParseHandler callback;
    public VastParser first;
    public VastParser last;
    public int wrapperCount;

    public AdSourceBase(VastParseHandler callback) {
        this.callback = callback;
    }

    public void parse(String xml) {
        try {
            VastParser parser = new VastParser(xml);
            if (parser.root == null) {
                callback.onFailure(AdBaseError.ADM_NOT_VAST);
                return;
            }
            if (parser.root.ads == null || parser.root.ads.isEmpty()) {
                callback.onFailure(AdBaseError.VAST_PERFORM_ERROR);
                return;
            }
            if (last != null) {
                last.parent = parser;
            } else {
                first = parser;
            }
            last = parser;
            VastAd ad = (VastAd) parser.root.ads.get(0);
            if (ad.inLine != null) {
                callback.onSuccess(first, parser);
                return;
            }
            if (ad.wrapper == null || TextUtils.isEmpty(ad.wrapper.vastAdTagUri)) {
                callback.onFailure(AdBaseError.VAST_PERFORM_ERROR);
                return;
            }
            if (++wrapperCount > MAX_WRAPPERS) {
                callback.onFailure(AdBaseError.VAST_OVER_LIMIT);
                return;
            }
            PubLog.logMessage("AdSourceBase wrapper -> " + ad.wrapper.vastAdTagUri);
            Request request = new Request.Builder().url(ad.wrapper.vastAdTagUri).get().build();
            HttpClientHolder.httpClient.newCall(request).enqueue(new VastRequestCallback(new AdSourceHolder(this)));
        } catch (Throwable t) {
            CrashHandler.reportException(t);
            callback.onFailure(new AdBaseError(AdBaseError.AD_EXCEPTION.errorCode, String.valueOf(t.getMessage())));
        }
    }
}
