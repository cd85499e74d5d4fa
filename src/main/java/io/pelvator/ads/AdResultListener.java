/*
 * An AdSourceLoader that also receives the finished AdResponse through onAdResult.
 */
package io.pelvator.ads;

public interface AdResultListener extends AdSourceLoader {
    void onAdResult(AdResponse response);
}
