/*
 * One-shot click handler for an OpenAdSource. The first click while clickable passes the owner's
 * deeplink and ldpUrl to its showListener. Then clickable is cleared, even when no listener was
 * set, so later clicks are ignored.
 */
package io.pelvator.ads;

import android.view.View;

public final class ShowClickListener implements View.OnClickListener {
    public final OpenAdSource owner;

    public ShowClickListener(OpenAdSource owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        try {
            if (owner.clickable) {
                if (owner.showListener != null) {
                    owner.showListener.onClick(owner.deeplink, owner.ldpUrl);
                }
                owner.clickable = false;
            }
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
    }
}
