/*
 * Self-repeating progress tick for a BaseVideoView. While the player is playing and a listener is
 * set, it converts position and duration to whole seconds, reports at most one pending quartile
 * event, sends the progress and reposts the view's updateTimerTask one second later. Once playback
 * stops or the listener is gone, nothing is reposted and the ticks end.
 */
package io.pelvator.ads;

import io.pelvator.ads.api.vast.VideoAdEvent;
import io.pelvator.ads.base.log.PubLog;

public final class VideoProgressTask implements Runnable {
    public final BaseVideoView videoView;
    public VideoProgressTask(BaseVideoView view) {
        this.videoView = view;
    }
    @Override
    public final void run() {
        try {
          if(PubLog.debugEnabled){
              PubLog.logMessage("PubVideoViewBaseUtil run()");
          }
          if(videoView.mediaPlayer != null && videoView.mediaPlayer.isPlaying() && videoView.adListener != null) {
                    int duration = this.videoView.mediaPlayer.getDuration();
                    // Both values are rounded to whole seconds first. For example, a position of
                    // 12,400 ms and a duration of 30,000 ms give current 12, total 30 and
                    // percentage ceil(40.0) = 40, which triggers the first quartile.
                    int current = Math.round((float)this.videoView.mediaPlayer.getCurrentPosition() / 1000.0F);
                    int total = Math.round((float)duration / 1000.0F);
                    int percentage = (int)Math.ceil((double)((float)current / (float)total * 100.0F));
            if(PubLog.debugEnabled){
                PubLog.logMessage("PubVideoViewBaseUtil onAdVideoPlaying current="+current +"  total="+total);
            }
            if(videoView.adListener!=null){
                FlagSet tracker = videoView.exposureTracker;
                VideoAdEvent.Event event;
                // each quartile event is reported only once
                try {
                    // Only the earliest unsent quartile is sent per tick, so a jump from 10% to
                    // 60% sends the first quartile now and the midpoint one second later.
                    if (percentage >= 25 && !tracker.firstQuartileSent) {
                        tracker.firstQuartileSent = true;
                        event = VideoAdEvent.Event.AD_FIRSTQUARTILE;
                    } else if (percentage >= 50 && !tracker.midpointSent) {
                        tracker.midpointSent = true;
                        event = VideoAdEvent.Event.AD_MIDPOINT;
                    } else if (percentage >= 75 && !tracker.thirdQuartileSent) {
                        tracker.thirdQuartileSent = true;
                        event = VideoAdEvent.Event.AD_THIRDQUARTILE;
                    } else {
                        event = null;
                    }
                } catch (Throwable e) {
                    CrashHandler.reportException(e);
                    event = null;
                }
                // The listener is cast to VideoPlayEventAdapter; any other type throws
                // ClassCastException here, which is reported and skips the repost, ending the
                // ticks.
                if(event != null) {
                    ((VideoPlayEventAdapter) videoView.adListener).onAdVideoEvent(event);
                }
                ((VideoPlayEventAdapter) videoView.adListener).onProgressUpdate(current, total);
            }
                    videoView.postDelayed(videoView.updateTimerTask, 1000);
                }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }
}
