// Stand-in for Facebook Audience Network (an ad network, not served): there is no network to hand
// the data processing options to, so they are taken and dropped.
package com.facebook.ads;

public class AdSettings {
    public static void setDataProcessingOptions(String[] options) {
    }
}
