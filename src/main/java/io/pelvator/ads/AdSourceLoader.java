/*
 * Contract for a loaded ad source: readiness, config, auction outcome, teardown.
 */
package io.pelvator.ads;

public interface AdSourceLoader extends NativeAdResult{
  boolean isReady();

  ConfigItem getAdInfo();

  void onWon();
  void onLost();

  void destroy();

}
