package util;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Size conversions for views drawn in code.
 */
public final class Dimensions {
    private Dimensions() {
    }

    /** Density-independent pixels to whole pixels on this screen. */
    public static int dpToPx(double dp, Resources resources) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dp, resources.getDisplayMetrics());
    }
}
