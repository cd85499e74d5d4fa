package io.pelvator.ads.api.manager.video;

/**
 * Marker type for end card listeners passed to PubCompanionView.
 */
public interface CompanionListener {

}
