/*
 * FrameLayout whose width comes from the given HeaderGridView. Each measure pass uses the grid's
 * measured width minus its left and right padding, keeps the incoming width mode and passes the
 * height spec unchanged.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import fensator.library.fragments.HeaderGridView;

public final class GridHeaderLayout extends FrameLayout {
    public final HeaderGridView gridView;

    public GridHeaderLayout(HeaderGridView HeaderGridView, Context context) {
        super(context);
        gridView = HeaderGridView;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        HeaderGridView gridView = this.gridView;
        // For example, a grid measured at 1080 px with 24 px padding on each side yields a 1032 px
        // width.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(gridView.getMeasuredWidth() - gridView.getPaddingLeft() - gridView.getPaddingRight(), View.MeasureSpec.getMode(widthMeasureSpec)), heightMeasureSpec);
    }
}
