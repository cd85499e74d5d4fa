// Stand-in for AppLovin MAX (an ad service, not served): what initialization hands back (nothing is read).
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
