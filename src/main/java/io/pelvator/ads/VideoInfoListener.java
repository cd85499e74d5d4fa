/*
 * Watches MediaPlayer info events for a BaseVideoView and toggles its progress icon through the
 * status controller, cast to VideoViewAdapter: shown when buffering starts, hidden when buffering
 * ends or the first video frame renders. Every event that arrives before the view is destroyed is
 * logged with its what and extra values.
 */
package io.pelvator.ads;

import android.media.MediaPlayer;

import io.pelvator.ads.base.log.PubLog;

public final class VideoInfoListener implements MediaPlayer.OnInfoListener {
    public final BaseVideoView player;

    public VideoInfoListener(BaseVideoView player) {
        this.player = player;
    }

    @Override
    public final boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        try {
            // Once the view is destroyed, events are neither logged nor acted on.
            if (this.player.isDestroyed) {
                return false;
            }
            StringBuilder infoMessage = new StringBuilder("PubVideoDownPlayView onInfo() what=");
            infoMessage.append(what);
            infoMessage.append(" extra=");
            infoMessage.append(extra);
            PubLog.logMessage(infoMessage.toString());
            // 701 and 702 are MediaPlayer's buffering start and end codes, and 3 is video
            // rendering start.
            if (what == 701) {
                PubLog.logMessage("PubVideoDownPlayView showProgressIcon = true ");
                // Without a status controller the event is only logged.
                if (this.player.statusController != null) {
                    PubLog.logMessage("PubVideoDownPlayView showProgressIcon = true ");
                    ((VideoViewAdapter) this.player.statusController).setProgressIconVisible(true);
                }
            } else if (what == 702) {
                if (this.player.statusController != null) {
                    PubLog.logMessage("PubVideoDownPlayView showProgressIcon = false ");
                    ((VideoViewAdapter) this.player.statusController).setProgressIconVisible(false);
                }
            } else if (what == 3) {
                StringBuilder renderMessage = new StringBuilder("PubVideoDownPlayView onInfo() MEDIA_INFO_VIDEO_RENDERING_START what=");
                renderMessage.append(what);
                PubLog.logMessage(renderMessage.toString());
                if (this.player.statusController != null) {
                    PubLog.logMessage("PubVideoDownPlayView showProgressIcon = false");
                    ((VideoViewAdapter) this.player.statusController).setProgressIconVisible(false);
                }
            }
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }

        // Returning false on every path tells MediaPlayer the info was not handled here.
        return false;
    }
}
