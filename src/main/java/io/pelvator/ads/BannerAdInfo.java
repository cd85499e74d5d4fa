/*
 * Marker type: a PubAdInfo for banners that declares no members of its own.
 */
package io.pelvator.ads;

import io.pelvator.ads.ex.PubAdInfo;

public interface BannerAdInfo extends PubAdInfo {
}
