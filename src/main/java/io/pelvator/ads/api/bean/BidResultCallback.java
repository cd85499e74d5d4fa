package io.pelvator.ads.api.bean;

/**
 * ad load result listener
 */
public interface BidResultCallback {
}
