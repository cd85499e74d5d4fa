/*
 * Base result of a loaded ad, exposing its eCPM value.
 */
package io.pelvator.ads.ex;

public interface PubAdInfo {

   double getEcpm();
}
