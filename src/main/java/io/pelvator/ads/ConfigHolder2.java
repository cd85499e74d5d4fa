package io.pelvator.ads;

/**
 * Name aside, this holds a BaseVideoView passed in at construction.
 */
public final class ConfigHolder2 {
    public final BaseVideoView config;

    public ConfigHolder2(BaseVideoView baseVideoView) {
        this.config = baseVideoView;
    }
}
