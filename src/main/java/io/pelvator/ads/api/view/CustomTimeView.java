/*
 * Frame layout that inflates a timer layout and writes countdown text into its inner TextView.
 * setTime shows skip-countdown text. setVideoTim shows reward-countdown text and hides the whole
 * view once the time is no longer positive. Both rely on the constructor having found timeView.
 */
package io.pelvator.ads.api.view;

import android.view.View;
import io.pelvator.ads.CrashHandler;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.pelvator.ads.R;

public class CustomTimeView extends FrameLayout {
    /**
     * Null when inflation or lookup failed; both setters check for this and do nothing in that
     * case.
     */
    public TextView timeView;

    public CustomTimeView(Context context) {
        this(context, null);
    }

    public CustomTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            LayoutInflater.from(context).inflate(R.layout.p_ad_progress_timer, this, true);
            this.timeView = findViewById(R.id.p_left_time);
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }

    /**
     * Negative times leave the text unchanged. 0 is still written into the skip text, unlike in
     * setVideoTim.
     */
    public void setTime(int time) {
        if (time >= 0) {
            try {
                if (this.timeView != null) {
                    String skipFormat = getResources().getString(R.string.pub_custom_skip_text);
                    this.timeView.setText(String.format(skipFormat, time));
                }
            } catch (Throwable th) {
                CrashHandler.reportException(th);
            }
        }
    }

    /**
     * A positive time updates the reward text. 0 or below hides the view with GONE, and nothing
     * here makes it visible again.
     */
    public void setVideoTim(int time) {
        try {
            if (time > 0) {
                if (this.timeView != null) {
                    this.timeView.setText(String.format(getResources().getString(R.string.pub_custom_ad_reward_in_seconds), time));
                }
            } else {
                setVisibility(View.GONE);
            }
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }
}
