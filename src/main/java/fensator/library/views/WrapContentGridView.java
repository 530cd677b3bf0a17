/*
 * A GridView that, when its layout height is WRAP_CONTENT, measures tall enough to hold every row
 * instead of limiting itself to the height offered.
 */
package fensator.library.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class WrapContentGridView extends GridView
{
	public WrapContentGridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public WrapContentGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public WrapContentGridView(Context context)
	{
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Needs layout params to be set, as they are once the view is in a parent; a fixed or
		// MATCH_PARENT height keeps normal measuring.
		boolean expandView = getLayoutParams().height == LayoutParams.WRAP_CONTENT;

		// A very large AT_MOST height lets the grid take the height of all its rows
		if(expandView)
		{
			// The shift by two is needed because a MeasureSpec keeps its mode in the top two bits,
			// so the size must fit in the remaining 30.
			heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
					View.MeasureSpec.AT_MOST);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
