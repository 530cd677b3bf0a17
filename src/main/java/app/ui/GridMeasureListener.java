package app.ui;

import android.util.DisplayMetrics;
import android.util.TypedValue;

import fensator.library.views.DynamicGridView;

/**
 * The bookmark list's padding, set on every measure pass like the module grid's
 * (PaddingMeasureListener): 6 dp left and right, 8 dp at the bottom.
 */
public final class GridMeasureListener implements DynamicGridView.OnMeasureListener {
    public final BookmarksFragment fragment;

    public GridMeasureListener(BookmarksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMeasure(int width, int height) {
        DisplayMetrics dm = fragment.getResources().getDisplayMetrics();
        int side = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, dm));
        int bottom = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, dm));
        fragment.gridView.setPadding(side, 0, side, bottom);
    }
}
