// Stand-in for AppLovin MAX (an ad service, not served): the reward a rewarded ad grants.
package com.applovin.mediation;

public interface MaxReward {
    String getLabel();

    int getAmount();
}
