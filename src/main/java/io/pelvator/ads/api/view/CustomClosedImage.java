/*
 * Image view that draws the close icon as its background and stretches its content with FIT_XY.
 * All three constructors lead into the three-argument one.
 */
package io.pelvator.ads.api.view;

import io.pelvator.ads.CrashHandler;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import io.pelvator.ads.R;

public class CustomClosedImage extends ImageView {
    public CustomClosedImage(Context context) {
        this(context, null);
    }

    public CustomClosedImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomClosedImage(Context context, AttributeSet attrs, int defStyleAttr) {
        // A styling error is reported rather than thrown, so it does not stop the view from being
        // created.
        super(context, attrs, defStyleAttr, 0);
        try {
            setBackgroundResource(R.drawable.p_icon_close);
            setScaleType(ScaleType.FIT_XY);
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }
}
