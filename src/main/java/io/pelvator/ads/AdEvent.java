package io.pelvator.ads;

import java.util.UUID;

/**
 * One ADX tracking URL to fire: data is the URL, apiType the tag of the tracker (imp, click, a VAST
 * mark...), time when it was queued.
 */
public final class AdEvent {
    public final String uuid;
    public final String data;
    public final String apiType;
    public final long time;

    public AdEvent(String url, String tag) {
        this(UUID.randomUUID().toString(), url, tag, System.currentTimeMillis());
    }

    public AdEvent(String uuid, String data, String apiType, long time) {
        this.uuid = uuid;
        this.data = data;
        this.apiType = apiType;
        this.time = time;
    }
}
