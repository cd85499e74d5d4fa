/*
 * Runnable that attaches the given view through owner.loader.manager.attachView when run. It has
 * no null checks or exception handling, so failures reach the thread that runs it.
 */
package io.pelvator.ads;

import android.view.View;

public final class ViewActionTask implements Runnable {

    public final AdRenderListener owner;
    public final View view;

    public ViewActionTask(AdRenderListener owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void run() {
        owner.loader.manager.attachView(view);
    }

}
