/*
 * Click hook that the companion view sets on its web view. A URL click is passed on with the
 * companion model's click trackers to the companion's listener. A plain onClick does nothing.
 */
package io.pelvator.ads.api.manager.video;

import io.pelvator.ads.AdCallback;
import io.pelvator.ads.CrashHandler;
import io.pelvator.ads.CustomBaseLoadEndCardListener;

import java.util.List;

public final class CompanionClickListener implements AdCallback {

    public final PubCompanionView companion;

    public CompanionClickListener(PubCompanionView companion) {
        this.companion = companion;
    }

    @Override
    public final void onClick() {
    }

    @Override
    public final void onUrlClick(String url) {
        try {
            // The listener is set only by trackImpression, so clicks before that are ignored; a
            // listener of another type fails the cast and is reported.
            if (companion.listener != null) {
                List<String> urls = null;
                // With no model the trackers are passed on as null.
                if (companion.model != null) {
                    urls = companion.model.getClickTrackers();
                }
                ((CustomBaseLoadEndCardListener) companion.listener).onEndCardClick(url, urls);
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }
}
