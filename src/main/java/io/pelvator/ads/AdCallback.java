package io.pelvator.ads;

/**
 * 广告回调接口
 */
public interface AdCallback {
    /**
     * Reports the outcome of an ad operation.
     */
    void onSuccess();
    /**
     * The error text describes why the operation failed.
     */
    void onFailure(String error);
}
