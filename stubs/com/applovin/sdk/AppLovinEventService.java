// Stand-in for AppLovin MAX (an ad service, not served): the event service (AppLovinSdk's prints each event).
package com.applovin.sdk;

import java.util.Map;

public interface AppLovinEventService {
    void trackEvent(String name, Map<String, String> parameters);
}
