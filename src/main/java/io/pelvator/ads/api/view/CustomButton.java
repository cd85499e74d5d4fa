/*
 * Single-line button that sets its own background drawable, white text color and centered gravity
 * in its constructor, so layouts do not need to set these.
 */
package io.pelvator.ads.api.view;

import android.view.Gravity;
import io.pelvator.ads.CrashHandler;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import io.pelvator.ads.R;

public class CustomButton extends Button {
    public CustomButton(Context context) {
        this(context, null);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        // A failure while styling is caught and reported, and the button keeps whatever attributes
        // were applied before the failing call.
        super(context, attrs, defStyleAttr, 0);
        try {
            setMaxLines(1);
            setEllipsize(TextUtils.TruncateAt.END);
            setBackground(getResources().getDrawable(R.drawable.p_button_back));
            setTextColor(getResources().getColor(R.color.p_custom_white_color));
            setGravity(Gravity.CENTER);
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }
}
