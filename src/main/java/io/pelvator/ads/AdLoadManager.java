/*
 * Collects one load attempt per ad source and reports a single combined outcome to a
 * LoadSourceCallback. loadAd hands each AdSource to its adapter along with a
 * MediationInitCallbackImpl that is given this manager. checkLoadFinished waits until no source in
 * results is still in state 0, then calls checkResultCallback, which picks the best loaded source
 * or a failed one. callbackSent lets that report fire at most once, and destroy clears it so later
 * checks report nothing.
 */
package io.pelvator.ads;

import io.pelvator.ads.base.log.PubLog;
import io.pelvator.ads.ex.PubAdError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AdLoadManager extends ContextHolder {
    public LoadSourceCallback callback;
    public final String logTag = AdLoadManager.class.getName();
    /**
     * Sources of this round as AdSource objects; any non-null entry still in state 0 counts as
     * pending and holds back checkLoadFinished.
     */
    public ArrayList results;
    public boolean resultFlag;

    /**
     * Set to true by the first checkResultCallback that gets through, and set to null by destroy;
     * either way no further report is sent.
     */
    public AtomicBoolean callbackSent = new AtomicBoolean(false);


    /**
     * Returns quietly when no context or adapter is set. Otherwise it passes the adapter config,
     * plus a callback carrying the request, its slot and source tags and its info, to
     * platform.showAd.
     */
    public final void loadAd(final AdSource request, AdSourceAdapter platform) {
        try {
            if (getPubContext() == null || platform == null)
                return;
            final String adTypeName = request.slotId;
            final String adPlatName = request.sourceTag;
            final AdSourceInfo info = request.request;
            PubLog.logMessage(logTag + "  init start adTypeName=" + adTypeName + " adPlatName" + adPlatName);

            getPubContext().getApplicationContext();

            platform.showAd(request.adapterConfig, new MediationInitCallbackImpl(this, request, adTypeName, adPlatName, info, platform));
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    /**
     * Synchronized so that concurrent completions scan the list one at a time. A null or empty
     * results list counts as finished at once, which ends in the timeout report if nothing was
     * reported yet.
     */
    public final synchronized void checkLoadFinished() {
        try {
            if (results != null && !results.isEmpty()) {
                for (Iterator i = results.iterator(); i.hasNext(); ) {
                    AdSource res = (AdSource) i.next();
                    if ((res != null) && (res.state == 0)) {
                        PubLog.logMessage(logTag + " not Load Finished ");
                        return;
                    }
                }
            }

            PubLog.logMessage(logTag + " Load Finished ");
            checkResultCallback();
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }


    /**
     * Among sources in state 1, the highest finalPrice wins, and on a tie the first one is kept.
     * If none loaded, the last state 2 or 4 source is reported as AD_NOT_FILL. With neither,
     * LOAD_AD_TIMEOUT is sent with a null source. Example: states [2, 1 at 1.5, 1 at 2.0] report
     * the 2.0 source as loaded.
     */
    public final void checkResultCallback() {
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage(logTag + " Load checkResultCallback ");
            }
            // compareAndSet lets only the first caller past this point, so the callback fires at
            // most once per manager; after destroy, the null flag stops every report.
            if (callbackSent == null || !callbackSent.compareAndSet(false, true))
                return;
        } catch (Throwable e) {
            CrashHandler.reportException(e);
            return;
        }

        try {
            AdSource succ = null;
            AdSource fail = null;
            try {
                if ((results != null && !results.isEmpty())) {

                    for (int i = 0; i < results.size(); i++) {
                        AdSource res = (AdSource) results.get(i);

                        // state 1 marks a loaded source, 2 and 4 a failed one
                        if (res.state == 1) {

                            if ((succ == null || succ.finalPrice < res.finalPrice)) {
                                succ = res;
                            }
                        }

                        // fail is only updated while no loaded source has been seen, and it is
                        // ignored whenever succ ends up set.
                        if ((succ == null)
                                && (res.state == 2
                                || res.state == 4)) {
                            fail = res;
                        }

                    }


                }
            } catch (Throwable e) {
                // A null entry throws inside the loop; the exception is reported, and whatever was
                // picked before it is still used below.
                CrashHandler.reportException(e);
            }

            AdSource callbackResult = succ != null ? succ : fail;
            if (callbackResult != null) {
                if (callbackResult.state == 1) {
                    if (PubLog.debugEnabled) {
                        PubLog.logMessage(logTag + " Load checkResultCallback LoadSuccess");
                    }
                    if (callback != null) {
                        callback.onSourceLoaded(callbackResult,callbackResult.sourceBidder);

                    }

                } else {
                    PubAdError error = new PubAdError(AdBaseError.AD_NOT_FILL, callbackResult.platName, "plat=" + callbackResult.sourceTag + " msg=" + callbackResult.platKey);
                    if (PubLog.debugEnabled) {
                        PubLog.logMessage(logTag + " Load checkResultCallback onAdLoadFail：" + error.toString());
                    }
                    if (callback != null) {
                        callback.onSourceFailed(error,callbackResult);
                    }
                }

            } else {
                if (PubLog.debugEnabled) {
                    PubLog.logMessage(logTag + " Load checkResultCallback onAdLoadFail TIMEOUT");
                }
                if (callback != null) {
                    PubAdError error = new PubAdError(AdBaseError.LOAD_AD_TIMEOUT, "", "");
                    callback.onSourceFailed(error,null);
                }
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }


    }

    /**
     * Detaches the activity and drops callbackSent so that no result can be reported afterwards.
     * It then calls startLoad on the adapter of every non-null source in results.
     */
    public final void destroy() {
        try {
            super.destroyActivity();
            if (callbackSent != null)
                callbackSent = null;
            if (results != null && !results.isEmpty()) {
                for (int i = 0; i < results.size(); i++) {
                    AdSource res = (AdSource) results.get(i);
                    if (res != null) {
                        AdSourceAdapter plat = res.platform;
                        if (plat != null) {

                            plat.startLoad();
                        }
                    }
                }
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

    }


}
