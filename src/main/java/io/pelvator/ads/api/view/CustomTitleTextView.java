/*
 * Title text view styled in its constructor: black text on a single line, cut with a trailing
 * ellipsis when too long.
 */
package io.pelvator.ads.api.view;

import io.pelvator.ads.CrashHandler;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import io.pelvator.ads.R;

public class CustomTitleTextView extends TextView {
    public CustomTitleTextView(Context context) {
        this(context, null);
    }

    public CustomTitleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTitleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Resource or styling errors are reported and swallowed, so inflation continues with the
        // default styling.
        super(context, attrs, defStyleAttr, 0);
        try {
            setTextColor(getResources().getColor(R.color.p_custom_black_color));
            setMaxLines(1);
            setEllipsize(TextUtils.TruncateAt.END);
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }
}
