/*
 * Turns video playback events into tracking reports. Each entry point tags the event with a short
 * mark, looks up the tracking URLs stored on the VideoModel for that event, and queues one AdEvent
 * per URL with PubMessageManager. Null inputs return early, and exceptions are reported through
 * CrashHandler rather than thrown, so playback code can call these without guarding.
 */
package io.pelvator.ads;

import android.text.TextUtils;

import io.pelvator.ads.api.vast.VideoAdEvent;
import io.pelvator.ads.api.vast.VideoModel;
import io.pelvator.ads.base.log.PubLog;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class AdxEventVideoAction {

    public static void dispatchQuartileEvent(VideoModel video, VideoAdEvent.Event event) {
        if (video == null || event == null) {
            return;
        }
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("AdxEventVideoAction onPlayingTrack name=" + event.name());
            }
            // Only the three quartile events get a mark (fq, mid, tq). Any other event passed here
            // is still dispatched, but with an empty mark.
            String mark = "";
            switch (event) {
                case AD_FIRSTQUARTILE:
                    mark = "fq";
                    break;
                case AD_MIDPOINT:
                    mark = "mid";
                    break;
                case AD_THIRDQUARTILE:
                    mark = "tq";
                    break;
            }
            dispatchEvent(video, event, mark);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    public static void dispatchCloseEvent(VideoModel video) {
        if (video == null) {
            return;
        }
        try {
            if (PubLog.debugEnabled) {
                PubLog.logMessage("AdxEventVideoAction onClosedTrack");
            }
            // Close looks up the AD_CLOSE key in the URL map and always uses the fixed mark close.
            dispatchEvent(video, VideoAdEvent.Event.AD_CLOSE, "close");
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    public static void dispatchEvent(VideoModel video, VideoAdEvent.Event event, String mark) {
        if (video == null) {
            return;
        }
        try {
            // A null map from the model is allowed; fireTrackingUrls then does nothing.
            HashMap<VideoAdEvent.Event, ArrayList<String>> trackingEvents = video.getVideoEventUrls();
            fireTrackingUrls(trackingEvents, event, mark);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }


    /**
     * Looks up the URL list for the event; a missing or empty list only produces a debug log. The
     * same mark goes with every AdEvent queued for the event, so a midpoint with two URLs queues
     * two AdEvents, both marked mid.
     */
    public static void fireTrackingUrls(HashMap<VideoAdEvent.Event, ArrayList<String>> trackingEventsMap, VideoAdEvent.Event event, String mark) {
        if (trackingEventsMap != null) {
            try {
                ArrayList<String> arrayList = trackingEventsMap.get(event);
                if (arrayList != null && !arrayList.isEmpty()) {
                    if (PubLog.debugEnabled) {
                        PubLog.logMessage("AdxEventVideoAction Video event '" + event.name() + "' was fired with urls: " + arrayList.size());
                    }
                    try {
                        if (!arrayList.isEmpty()) {
                            for (String url : arrayList) {
                                // an empty url is skipped and the remaining reports still go out
                                if (TextUtils.isEmpty(url)) {
                                    if (PubLog.debugEnabled) {
                                        PubLog.logMessage("submitBehavior onFailure url is empty");
                                    }
                                    continue;
                                }
                                // URLs are queued in list order. Empty entries are skipped and the
                                // loop goes on to the next one.
                                AdEvent event2 = new AdEvent(url, mark);
                                PubMessageManager.getInstance().addAdxEvents(event2);
                            }
                        }
                    } catch (Throwable e) {
                        CrashHandler.reportException(e);
                    }
                } else {
                    if (PubLog.debugEnabled) {
                        PubLog.logMessage("AdxEventVideoAction Event" + event + " not found");
                    }
                }
            } catch (Throwable e) {
                CrashHandler.reportException(e);
            }
        }

    }
}
