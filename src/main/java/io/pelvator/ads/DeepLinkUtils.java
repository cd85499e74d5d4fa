package io.pelvator.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.pelvator.ads.base.log.PubLog;

/**
 * Opens deep links (and other non-web URLs) with an ACTION_VIEW intent.
 */
public abstract class DeepLinkUtils {

    public static Intent viewIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Whether an installed activity handles the link.
     */
    public static boolean canResolve(Context context, String url) {
        try {
            return context != null && url != null && viewIntent(url).resolveActivity(context.getPackageManager()) != null;
        } catch (Throwable e) {
            CrashHandler.reportException(e);
            return false;
        }
    }

    /**
     * Starts the link's activity; false when that fails.
     */
    public static boolean isOpen(Context context, String url) {
        try {
            context.startActivity(viewIntent(url));
            return true;
        } catch (Throwable e) {
            PubLog.logMessage("DeepLinkUtils open failed " + e);
            return false;
        }
    }
}
