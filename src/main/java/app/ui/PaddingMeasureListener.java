/*
 * On each measure pass, sets the fragment's grid padding to 6dp left and right, 8dp at the bottom
 * and none on top.
 */
package app.ui;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import fensator.library.views.DynamicGridView;

public final class PaddingMeasureListener implements DynamicGridView.OnMeasureListener {
    public final LoaderFragment fragment;

    public PaddingMeasureListener(LoaderFragment module) {
        fragment = module;
    }

    @Override
    public void onMeasure(int width, int height) {
        LoaderFragment owner = fragment;
        Resources r = owner.getResources();
        DisplayMetrics dm = r.getDisplayMetrics();
        // Converted at the display density and rounded; at density 2.0 this gives 12 and 16
        // pixels.
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, dm));
        int px2 = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, dm));
        owner.gridView.setPadding(px, 0, px, px2);
    }
}
