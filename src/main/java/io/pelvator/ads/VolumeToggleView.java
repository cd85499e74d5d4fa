/*
 * An ImageView used as a mute toggle. Clicks go to VolumeClickListener, and setMuted sets the
 * flag, the matching icon, a translucent black background and 2dp padding. No icon is shown until
 * setMuted is first called.
 */
package io.pelvator.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

public final class VolumeToggleView extends ImageView {

    /**
     * Starts false, but the view shows no icon or padding until setMuted runs.
     */
    public boolean muted =false;
    public EventMarker volumeListener;


    public VolumeToggleView(Context context) {
        super(context,null,0);
        try {
            setOnClickListener(
                    new VolumeClickListener(this));
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    public final void setMuted(boolean isMuted) {
        try {
            this.muted=isMuted;
            if (muted){
                setImageResource(R.drawable.p_video_mute);
            }else {
                setImageResource(R.drawable.p_video_no_mute);
            }
            setBackgroundColor(Color.parseColor("#3f000000"));
            // 2dp padding converted to pixels
            Context context = getContext();
            int padding;
            if (context != null) {
                try {
                    // Rounds 2dp to whole pixels; for example, a density of 3.0 gives 6.0 + 0.5 =
                    // 6.5, which truncates to 6 px.
                    padding = (int) (context.getResources().getDisplayMetrics().density * 2.0F + 0.5F);
                } catch (Throwable e) {
                    CrashHandler.reportException(e);
                    padding = 0;
                }
            } else {
                // With no context, or if the density lookup fails, the padding falls back to 0 on
                // all sides.
                padding = 0;
            }
            setPadding(padding, padding, padding, padding);
        } catch (Throwable e) {
            CrashHandler.reportException(e);
        }
    }

    public void setVolumeStateChangeListener(EventMarker eventMarker) {
        volumeListener=eventMarker;
    }
}
