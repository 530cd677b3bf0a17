/*
 * A frame layout that holds a checked flag and reports it through the Android checked drawable
 * state, so selectors on it can show a checked look; setChecked and toggle both refresh the
 * drawable state after changing the flag.
 */
package fensator.library.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

public class CheckableFrameLayout extends FrameLayout implements Checkable {

	private static final int[] STATE_CHECKABLE = { android.R.attr.state_checked };

	protected boolean mIsChecked = false;

	public CheckableFrameLayout(final Context context) {
		super(context);
	}

	@Override
	public int[] onCreateDrawableState(final int extraSpace) {
		// Asking for extraSpace + 1 leaves room for the one checked state merged below; when
		// unchecked, the base array is returned with that slot unused.
		final int[] baseState = super.onCreateDrawableState(extraSpace + 1);
		if (mIsChecked) {
			final int[] checkedState = mergeDrawableStates(baseState,
					STATE_CHECKABLE);
			return checkedState;
		} else {
			return baseState;
		}
	}

	@Override
	public boolean isChecked() {
		return mIsChecked;
	}

	@Override
	public void setChecked(final boolean checked) {
		mIsChecked = checked;
		refreshDrawableState();
	}

	@Override
	public void toggle() {
		this.setChecked(!mIsChecked);
	}

	public CheckableFrameLayout(final Context context,final AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckableFrameLayout(final Context context,final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
	}

}
