// Stand-in for AppLovin MAX (an ad service, not served): the ad a load fills with, and the fill
// rules that MaxInterstitialAd, MaxRewardedAd and MaxAdView share. Settings (Java system properties),
// each naming ad unit ids or format labels (BANNER, INTER, REWARDED):
//   applovin.standin.nofill            comma-separated units or formats whose loads get no fill ("*": all)
//   applovin.standin.showfail          the same for shows that fail to display
//   applovin.standin.revenue           revenue in USD of each impression (default 0.0015)
//   applovin.standin.revenue.<unit or format>  the same for one ad unit or format
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInAd implements MaxAd {
    /** How long a load takes before it fills or fails. */
    public static final long FILL_DELAY_MS = 500;
    /** How long a full-screen ad stays on screen. */
    public static final long SHOW_MS = 1000;
    private static final AtomicInteger creatives = new AtomicInteger();

    private final MaxAdFormat format;
    private final String adUnitId;
    private final double revenue;
    private final String creativeId = "standin-creative-" + creatives.incrementAndGet();

    StandInAd(MaxAdFormat format, String adUnitId, double revenue) {
        this.format = format;
        this.adUnitId = adUnitId;
        this.revenue = revenue;
    }

    /** Whether the setting lists this unit or format. */
    static boolean listed(String setting, String adUnitId, MaxAdFormat format) {
        for (String name : System.getProperty(setting, "").split(",")) {
            name = name.trim();
            if (name.equals("*") || name.equals(adUnitId) || name.equals(format.getLabel())) return true;
        }
        return false;
    }

    /** The ad a load of this unit fills with, or null when the settings say no fill. */
    static StandInAd fill(String adUnitId, MaxAdFormat format) {
        if (listed("applovin.standin.nofill", adUnitId, format)) return null;
        String revenue = System.getProperty("applovin.standin.revenue." + adUnitId,
                System.getProperty("applovin.standin.revenue." + format.getLabel(),
                        System.getProperty("applovin.standin.revenue", "0.0015")));
        return new StandInAd(format, adUnitId, Double.parseDouble(revenue));
    }

    static MaxError error(int code, String message) {
        return new MaxError() {
            @Override
            public int getCode() {
                return code;
            }

            @Override
            public String getMessage() {
                return message;
            }
        };
    }

    static final MaxError NO_FILL = error(204, "No Fill");
    static final MaxError NOT_READY = error(-24, "Ad not ready");
    static final MaxError DISPLAY_FAILED = error(-23, "Ad failed to display");

    @Override
    public MaxAdFormat getFormat() {
        return format;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String getNetworkName() {
        return "AppLovin Stand-in";
    }

    @Override
    public String getNetworkPlacement() {
        return format.getLabel().toLowerCase() + "_standin";
    }

    @Override
    public String getPlacement() {
        return "";
    }

    @Override
    public double getRevenue() {
        return revenue;
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }

    @Override
    public String getDspId() {
        return "";
    }

    @Override
    public String getDspName() {
        return "";
    }
}
