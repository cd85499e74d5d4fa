// Stand-in for AppLovin MAX (an ad service, not served), adapter side: what MAX gives an adapter's initialize: privacy flags (null when not set) and the network's parameters.
package com.applovin.mediation.adapter.parameters;

import android.os.Bundle;

public interface MaxAdapterInitializationParameters {
    Boolean hasUserConsent();

    Boolean isDoNotSell();

    Boolean isAgeRestrictedUser();

    Bundle getServerParameters();

    Bundle getCustomParameters();
}
