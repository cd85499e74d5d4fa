/*
 * Fetches the advertising ID through Google Play services' AdvertisingIdClient, a blocking call
 * that must not run on the main thread. It copies the limit-tracking flag and the ID onto the
 * given DeviceInfo and saves the ID through PubPreferenceManager.
 */
package io.pelvator.ads;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import io.pelvator.ads.base.log.PubLog;

public final class GaidFetchTask implements Runnable {
    public final DeviceInfo owner;
    public final Context context;

    public GaidFetchTask(DeviceInfo owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            // A null info leaves the owner's fields as they were.
            if (adInfo != null) {
                owner.limitAdTracking = adInfo.isLimitAdTrackingEnabled();
                PubLog.logMessage("获取Gaid isLimitAdTrackingEnabled=:" + owner.limitAdTracking);
                // When the user limits ad tracking, the ID is not used and both fields become
                // empty strings.
                if (!owner.limitAdTracking) {
                    String gaid = adInfo.getId();
                    PubLog.logMessage("获取Gaid:" + gaid);
                    owner.gaid = gaid;
                    owner.gaidFallback = gaid;
                    PubPreferenceManager.getInstance().saveGaid(gaid);
                } else {
                    owner.gaid = "";
                    owner.gaidFallback = "";
                    PubPreferenceManager.getInstance().saveGaid("");
                }
            }
        } catch (Throwable throwable) {
            // Failures are only logged here, not sent to CrashHandler.
            PubLog.logMessage("Gaid Throwable--------" + throwable.getMessage());
        }
    }
}
