/*
 * Callback contract reporting whether a mediation SDK initialization succeeded or failed.
 */
package io.pelvator.ads.base.adapter;

public interface MediationInitCallback {

    void onInitSuccess();

    void onInitFail(String msg);
}
