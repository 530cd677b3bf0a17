/*
 * Splits its own area between a cross-reference panel and a central canvas, both found by id among
 * its children. onMeasure calls it landscape when wider than tall, sizes the panel first (capped
 * at a quarter of the width or height, then fixed to what it actually took) and gives the canvas
 * the rest below the action bar height, storing the panel size and orientation in fields. onLayout
 * reads those fields to place the two children, so it relies on onMeasure having run first in the
 * same pass. When the panel is GONE the canvas gets the whole area below the action bar.
 */
package fensator.library.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;

public class ViewerContainer extends ViewGroup {

	/**
	 * Floor for the panel size in dp; at zero the percentage cap alone sets the first measuring
	 * bound.
	 */
	protected static final int MIN_CROSS_REF_SIZE = 0;
	protected static final double MAX_CROSS_REF_PERCENT_SIZE = 0.25;

	/**
	 * Written by onMeasure and read by onLayout; it stays true until the first measure with a
	 * visible panel.
	 */
	protected boolean mIsLandscape = true;
	
	/**
	 * Panel size in pixels from the last measure; both are reset to zero when the panel is GONE.
	 */
	protected int mCrossReferenceWidth = MIN_CROSS_REF_SIZE;
	protected int mCrossReferenceHeight = MIN_CROSS_REF_SIZE;
	
	
	@Override
	public boolean shouldDelayChildPressedState() {
		// Returning false makes press feedback on children show at once instead of after the tap
		// delay used by scrolling containers.
		return false;
	}
	
	
	public ViewerContainer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ViewerContainer(Context context) {
		this(context, null, 0);
	}
	
	public ViewerContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int actionBarHeight = 0;

		TypedValue tv = new TypedValue();
		// Resolved against the application theme, not this view's context; if the attribute
		// doesn't resolve, the offset stays 0 and the canvas starts at the top.
		if (FensaTorApplication.instance.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
		}

		CrossReferenceLayout crossRefLayout = (CrossReferenceLayout) findViewById(R.id.cross_ref_layout);
		View drawer = findViewById(R.id.central_canvas);

		// Landscape puts the panel on the left across the full height, so the action bar offset
		// doesn't push it down; portrait puts it along the bottom edge, and the canvas ends where
		// the panel begins.
		if (crossRefLayout.getVisibility() != View.GONE) {
			if(mIsLandscape) {
				crossRefLayout.layout(0, 0, mCrossReferenceWidth, height);
				drawer.layout(mCrossReferenceWidth, actionBarHeight, width, height);
			} else {
				crossRefLayout.layout(0, height - mCrossReferenceHeight, width, height);
				drawer.layout(0, actionBarHeight, width, height - mCrossReferenceHeight);
			}
		} else {
			drawer.layout(0, actionBarHeight, width, height);
		}
	}
        
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		final int THIS_WIDTH = getMeasuredWidth();
		final int THIS_HEIGHT = getMeasuredHeight();

		final CrossReferenceLayout CROSS_REF_LAY = (CrossReferenceLayout) findViewById(R.id.cross_ref_layout);
		final View DRAWER = findViewById(R.id.central_canvas);

		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		if (FensaTorApplication.instance.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
		}
		
		if(CROSS_REF_LAY.getVisibility() != View.GONE) {
			// For 1200x800 this is landscape and the bound is floor(max(300, 0)) = 300; if the
			// panel measures 240 wide, it is remeasured at exactly 240 and the canvas gets 960 x
			// (800 minus the action bar).
			mIsLandscape = THIS_WIDTH > THIS_HEIGHT;
			// The cross reference panel is measured with a capped size first, then fixed to the size it took
			if(mIsLandscape) {
				// Panel children stack in a column at the side and in a row along the bottom.
				CROSS_REF_LAY.setOrientation(LinearLayout.VERTICAL);
				mCrossReferenceWidth = (int) Math.floor(Math.max(THIS_WIDTH * MAX_CROSS_REF_PERCENT_SIZE,
						TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MIN_CROSS_REF_SIZE, getResources().getDisplayMetrics())));

				mCrossReferenceHeight = THIS_HEIGHT;
				measureChild(CROSS_REF_LAY, MeasureSpec.makeMeasureSpec(mCrossReferenceWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(mCrossReferenceHeight, MeasureSpec.EXACTLY));

				// The second pass uses EXACTLY so the panel's children lay out against the width
				// it settled on, which onLayout then uses.
				mCrossReferenceWidth = CROSS_REF_LAY.getMeasuredWidth();
				measureChild(CROSS_REF_LAY, MeasureSpec.makeMeasureSpec(mCrossReferenceWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mCrossReferenceHeight, MeasureSpec.EXACTLY));

				int drawerWidth = THIS_WIDTH - mCrossReferenceWidth;
				measureChild(DRAWER, MeasureSpec.makeMeasureSpec(drawerWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(THIS_HEIGHT - actionBarHeight, MeasureSpec.EXACTLY));
			} else {
				CROSS_REF_LAY.setOrientation(LinearLayout.HORIZONTAL);
				mCrossReferenceWidth = THIS_WIDTH;
				mCrossReferenceHeight = (int) Math.floor(Math.max(THIS_HEIGHT * MAX_CROSS_REF_PERCENT_SIZE,
						TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MIN_CROSS_REF_SIZE, getResources().getDisplayMetrics())));
				
				measureChild(CROSS_REF_LAY, MeasureSpec.makeMeasureSpec(mCrossReferenceWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mCrossReferenceHeight, MeasureSpec.AT_MOST));
				
				// Portrait mirror: for 800x1200 the bound is 300 px tall, the panel keeps the
				// height it took, and the canvas loses that height plus the action bar.
				mCrossReferenceHeight = CROSS_REF_LAY.getMeasuredHeight();
				measureChild(CROSS_REF_LAY, MeasureSpec.makeMeasureSpec(mCrossReferenceWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mCrossReferenceHeight, MeasureSpec.EXACTLY));
				
				measureChild(DRAWER, MeasureSpec.makeMeasureSpec(THIS_WIDTH, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(THIS_HEIGHT - mCrossReferenceHeight - actionBarHeight, MeasureSpec.EXACTLY));
			}
		} else {
			// Zero sizes keep onLayout's stored values matching a hidden panel.
			mCrossReferenceWidth = MIN_CROSS_REF_SIZE;
			mCrossReferenceHeight = MIN_CROSS_REF_SIZE;

			measureChild(DRAWER, MeasureSpec.makeMeasureSpec(THIS_WIDTH, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(THIS_HEIGHT - actionBarHeight, MeasureSpec.EXACTLY));
		}
	}
}
