/*
 * One touch listener serving several roles chosen by kind, with target and payload cast according
 * to the role. Kind 0 forwards events to a GestureDetector, and kind 1 tints a layout's drawables
 * while it is pressed. Kind 2 starts a drag on a bookmark row, and any other kind does so on a
 * module grid row, when the owner's autoRefresh flag is set and an ItemTouchHelper exists. Only
 * kind 0 can consume events; the others return false so normal handling continues.
 */
package app.viewer2;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.BookmarkAdapter;
import app.ui.BookmarkViewHolder;
import app.ui.ModuleGridAdapter;

/**
 * Touch listener whose behaviour depends on its kind.
 */
public final class SwitchableTouchListener implements View.OnTouchListener {
	
	public final int		kind;
	public final Object	target;
	public final Object	payload;

	public SwitchableTouchListener(int kind, Object target, Object payload) {
		this.kind = kind;
		this.target = target;
		this.payload = payload;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (kind) {
			case 0: {
				// The detector's result decides whether this view keeps receiving the rest of the
				// gesture.
				return ((GestureDetector)payload).onTouchEvent(event);
			}
			case 1: {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						// SRC_ATOP with white at alpha 200 lightens only the pixels each drawable
						// already draws.
						final PorterDuffColorFilter cf = new PorterDuffColorFilter(Color.argb(200, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);
						applyColorFilter((RelativeLayout)payload, cf);
	
						break;
					}
					case MotionEvent.ACTION_MOVE: {
						break;
					}
					case MotionEvent.ACTION_OUTSIDE:
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL: {
						// Passing null removes the tint again when the press ends or is cancelled.
						applyColorFilter((RelativeLayout)payload, null);
						break;
					}
					default: {
						break;
					}
				}
				
				// Returning false leaves the event to the view's normal handling, such as clicks.
				return false;
			}
			case 2: {
				BookmarkAdapter target2 = (BookmarkAdapter)target;
				if (target2.fragment.autoRefresh) {
					final int actionMasked = event.getActionMasked();
					// The drag starts on the first touch-down, not after a long press.
					if (actionMasked == MotionEvent.ACTION_DOWN) {
						if (target2.fragment.itemTouchHelper != null) {
							target2.fragment.itemTouchHelper.startDrag((BookmarkViewHolder)payload);
						}
					}
				}
				return false;
			}
			default: {
				ModuleGridAdapter target2 = (ModuleGridAdapter)target;
				if (target2.host.autoRefresh) {
					final int actionMasked = event.getActionMasked();
					if (actionMasked == MotionEvent.ACTION_DOWN) {
						if (target2.host.itemTouchHelper != null) {
							target2.host.itemTouchHelper.startDrag((RecyclerView.ViewHolder)payload);
						}
					}
				}
				return false;
			}
		}
	}
	
	/**
	 * Walks the view tree depth-first, applying cf to every descendant's background and to each
	 * ImageView's image. Passing null clears them.
	 */
	public static void applyColorFilter(final ViewGroup cl, final PorterDuffColorFilter cf) {
		final int count = cl.getChildCount();

		for (int i = 0; i < count; i++) {
			final View view = cl.getChildAt(i);

			final Drawable bg = view.getBackground();

			if (bg != null) {
				bg.setColorFilter(cf);
			}

			if (view instanceof ViewGroup) {
				applyColorFilter((ViewGroup)view, cf);
			}
			else if (view instanceof ImageView) {
				final Drawable d = ((ImageView)view).getDrawable();
				if (d != null) {
					d.setColorFilter(cf);
				}
			}
		}
	}
}
