package io.pelvator.ads.api.vast;

/**
 * The VAST video events a VideoModel keeps tracking URLs for.
 */
public final class VideoAdEvent {
    private VideoAdEvent() {
    }

    /**
     * Each event with its name in VAST Tracking elements.
     */
    public enum Event {
        AD_CREATIVEVIEW("creativeView"),
        AD_START("start"),
        AD_FIRSTQUARTILE("firstQuartile"),
        AD_MIDPOINT("midpoint"),
        AD_THIRDQUARTILE("thirdQuartile"),
        AD_COMPLETE("complete"),
        AD_PAUSE("pause"),
        AD_RESUME("resume"),
        AD_REWIND("rewind"),
        AD_MUTE("mute"),
        AD_UNMUTE("unmute"),
        AD_CLOSE("closeLinear"),
        AD_ERROR("error");

        public final String vastName;

        Event(String vastName) {
            this.vastName = vastName;
        }
    }
}
