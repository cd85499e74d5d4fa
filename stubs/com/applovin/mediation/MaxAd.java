// Stand-in for AppLovin MAX (an ad service, not served): an ad that a load filled.
package com.applovin.mediation;

public interface MaxAd {
    MaxAdFormat getFormat();

    String getAdUnitId();

    String getNetworkName();

    String getNetworkPlacement();

    String getPlacement();

    double getRevenue();

    String getCreativeId();

    String getDspId();

    String getDspName();
}
