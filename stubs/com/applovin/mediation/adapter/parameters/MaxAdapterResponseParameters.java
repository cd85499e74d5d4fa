// Stand-in for AppLovin MAX (an ad service, not served), adapter side: what MAX gives an adapter's load and show.
package com.applovin.mediation.adapter.parameters;

public interface MaxAdapterResponseParameters {
    String getThirdPartyAdPlacementId();
}
