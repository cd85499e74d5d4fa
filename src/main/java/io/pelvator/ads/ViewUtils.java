package io.pelvator.ads;

import android.view.View;
import android.view.ViewGroup;

public abstract class ViewUtils {

    /**
     * Detaches the view from its parent, if it has one, so that it can be added elsewhere.
     */
    public static void removeFromParent(View view) {
        try {
            if (view != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
