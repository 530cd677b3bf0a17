/*
 * Measures and places children in one row, centered horizontally and vertically, with the last
 * child at the right end. onMeasure gives each child at most the width that the children to its
 * right have not taken. onLayout splits the leftover width into equal margins on both sides.
 */
package fensator.library.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Layout placing its children side by side in a horizontally centered row,
 * from right to left, and intercepting all touch events.
 */
public class StructureInfosToolLayout extends ViewGroup {

	public StructureInfosToolLayout(Context context) {
		this(context, null, 0);
	}

	public StructureInfosToolLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
	}

    public StructureInfosToolLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        int width_child = width - paddingLeft - paddingRight;
        int height_child = height - paddingTop - paddingBottom;
        // UNSPECIFIED lets each child choose its own height, and the layout grows to the tallest
        // child plus vertical padding.
        int heightSpec = MeasureSpec.makeMeasureSpec(height_child, MeasureSpec.UNSPECIFIED);
        for(int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            // Each child gets at most the width left over by the children measured before it
            measureChild(child, MeasureSpec.makeMeasureSpec(width_child, MeasureSpec.AT_MOST), heightSpec);
            width_child -= child.getMeasuredWidth();
            height = Math.max(height, paddingTop + paddingBottom + child.getMeasuredHeight());
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int count = getChildCount() - 1;
        int width_child = width;
        for (int i = count; i >= 0; i--) {
            width_child -= getChildAt(i).getMeasuredWidth();
        }
        // Example: a width of 300 with children 100 and 120 wide leaves 80, so xShift is 40; the
        // last child spans 140 to 260 and the first spans 40 to 140.
        int xShift = Math.round(width_child * 0.5f);
        for (int i = count; i >= 0; i--) {
            View child = getChildAt(i);
            width_child = child.getMeasuredWidth();
            // y is the equal gap above and below the child, which centers it vertically.
            int y = Math.round((height - child.getMeasuredHeight()) * 0.5f);
            child.layout(width - width_child - xShift, y, width - xShift, height - y);

            width -= width_child;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Stop all touch events on this layout
        return true;
    }
}
