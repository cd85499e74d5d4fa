/*
 * Keeps two references: the application context, held strongly, and the Activity, held only weakly
 * so it can still be collected. getPubContext prefers that Activity while it is reachable and
 * otherwise falls back to the application context. destroyActivity drops the weak reference, which
 * forces the fallback.
 */
package io.pelvator.ads;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

public abstract class ContextHolder {
    private Context mContext;
    private WeakReference<Activity> weakReferenceContext;

    public Context getPubContext() {
        Context context = mContext;
        try {
            if (weakReferenceContext != null) {
                if(weakReferenceContext.get() != null) {
                    context = weakReferenceContext.get();
                }
            }
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
            // Any failure returns null, not the application context.
            return null;
        }
        return context;
    }

    public void setContext(Context context) {
        try {
            // A null context is ignored and the earlier references stay in place; a context that
            // is not an Activity replaces only mContext.
            if (context != null) {
                mContext = context.getApplicationContext();
                if (context instanceof Activity) {
                    weakReferenceContext = new WeakReference(context);
                }
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }

    public void destroyActivity() {
        try {
            if (weakReferenceContext != null) {
                weakReferenceContext.clear();
                weakReferenceContext = null;
            }
        } catch (Throwable t) {
            CrashHandler.reportException(t);
        }
    }
}
