// Stand-in for the Adjust attribution SDK (not served): answers Adjust.getGoogleAdId.
package com.adjust.sdk;

public interface OnGoogleAdIdReadListener {
    void onGoogleAdIdRead(String googleAdId);
}
