/*
 * A frame layout that keeps its own checked flag and exposes it as the Android checked drawable
 * state, so state-list backgrounds can react to it. setChecked also shows and ticks the child with
 * id selected, or hides and unticks it, whenever such a child is present.
 */
package fensator.library.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.FrameLayout;

import net.ixrivan.vetanatomy.R;

/**
 * A component which have a checkable state. Moreover this component shows its
 * "selected" checkbox while it is checked.
 * 
 * 
 */
public class CheckableBookmarkItem extends FrameLayout implements
		Checkable {

	private static final int[] STATE_CHECKABLE = { android.R.attr.state_checked };

	protected boolean mIsChecked = false;

	public CheckableBookmarkItem(final Context context) {
		super(context);
	}

	@Override
	public int[] onCreateDrawableState(final int extraSpace) {
		// One extra slot is requested so the single checked state can be merged into this array
		// without overflowing it.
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
		final CheckBox checkbox = (CheckBox) findViewById(R.id.selected);

		if (checkbox != null) {
			// The checkbox is made non-clickable and non-focusable so touches reach this item
			// rather than the box.
			checkbox.setClickable(false);
			checkbox.setFocusable(false);
			if (checked) {
				checkbox.setVisibility(View.VISIBLE);
				checkbox.setChecked(true);
			} else {
				checkbox.setVisibility(View.GONE);
				checkbox.setChecked(false);
			}
		}
		refreshDrawableState();
	}

	@Override
	public void toggle() {
		this.setChecked(!mIsChecked);
	}

	public CheckableBookmarkItem(final Context context,final AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckableBookmarkItem(final Context context,final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
	}

}
