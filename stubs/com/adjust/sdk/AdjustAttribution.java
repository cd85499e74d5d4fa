// Stand-in for the Adjust attribution SDK (not served): the attribution handed to OnAttributionChangedListener.
package com.adjust.sdk;

public class AdjustAttribution {
    public String network;
}
