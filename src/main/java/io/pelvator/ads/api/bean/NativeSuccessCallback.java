/*
 * Finishes a native ad load once its bid has been parsed. It copies the impression and click
 * trackers and the chosen landing links from the parsed native bean onto the shared response, then
 * asks the load manager reached through the listener to start loading. Any throwable from either
 * step is reported to CrashHandler rather than thrown.
 */
package io.pelvator.ads.api.bean;

import android.text.TextUtils;

import io.pelvator.ads.CrashHandler;
import io.pelvator.ads.LoadResultAdapter;
import io.pelvator.ads.base.log.PubLog;

public final class NativeSuccessCallback implements BidResultCallback{
    public final ResultCallback listener;
    public final AdxResponseBean response;

    public NativeSuccessCallback(AdxResponseBean adxResponseBean, ResultCallback listener) {
        this.response=adxResponseBean;
        this.listener=listener;
    }



    public void onNativeSuccess() {
        try {
            PubLog.e("parseBid  bidBean  VonResultNativeSuccess");
            // If nativeBeanOf returns null, this throws, and the outer catch reports it
            // without notifying anyone.
            AdxResponseBean.setImpTrackers(response,AdxResponseBean.nativeBeanOf(response).getImpTracking());
            AdxResponseBean.setClickTrackers(response,AdxResponseBean.nativeBeanOf(response).getClickTracking());

            String deeplink = AdxResponseBean.nativeBeanOf(response).getUrl();
            String ldp = AdxResponseBean.nativeBeanOf(response).getFallback();
            // A link starting with "http" becomes the landing page and the fallback is ignored.
            // Any other non-empty link, such as an app scheme, is stored as the deeplink, with the
            // fallback as the landing page. An empty or null link leaves only the fallback.
            if (!TextUtils.isEmpty(deeplink)) {
                if (deeplink.startsWith("http")) {
                    AdxResponseBean.setLdp(response,deeplink);
                } else {
                    AdxResponseBean.setDeeplink(response,deeplink);
                    AdxResponseBean.setLdp(response,ldp);
                }
            } else {
                AdxResponseBean.setLdp(response,ldp);
            }

            if (listener!=null){
                // The cast needs listener to be a LoadResultAdapter; it sits outside the inner
                // try, so a ClassCastException lands in the outer catch.
                LoadResultAdapter adapter = (LoadResultAdapter) listener;
                try {
                    if (PubLog.debugEnabled) {
                        PubLog.e("CustomBaseLoadManager onResultNativeSuccess");
                    }
                    adapter.loader.owner.startLoad();
                } catch (Throwable e) {
                    CrashHandler.reportException(e);
                }
            }
        }catch (Throwable e){
            CrashHandler.reportException(e);
        }

    }
}
