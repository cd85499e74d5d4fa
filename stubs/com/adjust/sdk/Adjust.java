// Stand-in for the Adjust attribution SDK (not served): prints the events, ad revenue and global callback
// parameters it is handed, and answers the device's ad id (through play-services-ads-identifier)
// and an Adjust id that it makes once at initSdk.
package com.adjust.sdk;

import android.content.Context;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import java.util.UUID;

public class Adjust {
    private static String adid;

    public static void initSdk(AdjustConfig config) {
        adid = UUID.randomUUID().toString().replace("-", "");
        System.out.println("Adjust initSdk " + config.environment);
    }

    public static void trackEvent(AdjustEvent event) {
        System.out.println("Adjust trackEvent " + event.token
                + (event.currency != null ? " revenue " + event.revenue + " " + event.currency : ""));
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        System.out.println(standin.HiddenValues.mask("Adjust trackAdRevenue " + adRevenue.source + " revenue "
                + adRevenue.revenue + " " + adRevenue.currency + " network " + adRevenue.network + " unit "
                + adRevenue.unit + " placement " + adRevenue.placement));
    }

    public static void addGlobalCallbackParameter(String key, String value) {
        System.out.println("Adjust addGlobalCallbackParameter " + key + "=" + value);
    }

    public static void getGoogleAdId(Context context, OnGoogleAdIdReadListener listener) {
        new Thread(() -> {
            String id = null;
            try {
                id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            } catch (Exception | LinkageError e) {
                System.out.println("Adjust getGoogleAdId: no ad id (" + e + ")");
            }
            listener.onGoogleAdIdRead(id);
        }).start();
    }

    public static void getAdid(OnAdidReadListener listener) {
        listener.onAdidRead(adid);
    }
}
