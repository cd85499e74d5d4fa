package io.pelvator.ads.api.manager.video;

import java.util.List;

/**
 * End card listener passed to PubCompanionView: a click on the end card, with its URL and click
 * trackers.
 */
public interface CompanionListener {
    void onEndCardClick(String clickUrl, List trackings);
}
