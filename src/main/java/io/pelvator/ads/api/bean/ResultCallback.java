package io.pelvator.ads.api.bean;

import io.pelvator.ads.AdBaseError;

/**
 * ad load result listener
 */
public interface ResultCallback {
    void onResultFail(AdBaseError error);
}
