// Stand-in for the Adjust attribution SDK (not served): answers Adjust.getAdid.
package com.adjust.sdk;

public interface OnAdidReadListener {
    void onAdidRead(String adid);
}
