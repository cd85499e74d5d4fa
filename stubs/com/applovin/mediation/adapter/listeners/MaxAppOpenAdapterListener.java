// Stand-in for AppLovin MAX (an ad service, not served), adapter side: what an app-open adapter tells MAX.
package com.applovin.mediation.adapter.listeners;

import com.applovin.mediation.adapter.MaxAdapterError;

public interface MaxAppOpenAdapterListener {
    void onAppOpenAdLoadFailed(MaxAdapterError error);

    void onAppOpenAdDisplayFailed(MaxAdapterError error);
}
