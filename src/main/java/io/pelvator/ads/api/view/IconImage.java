/*
 * Image view for icons that scales with CENTER_CROP and crops to its padding, so the image fills
 * the box without drawing into the padded edges.
 */
package io.pelvator.ads.api.view;

import io.pelvator.ads.CrashHandler;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;


public class IconImage extends ImageView {
    public IconImage(Context context) {
        this(context, null);
    }

    public IconImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconImage(Context context, AttributeSet attrs, int defStyleAttr) {
        // Errors while styling are only reported.
        super(context, attrs, defStyleAttr, 0);
        try {
            setScaleType(ScaleType.CENTER_CROP);
            setCropToPadding(true);
        } catch (Throwable th) {
            CrashHandler.reportException(th);
        }
    }
}
