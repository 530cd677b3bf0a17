/*
 * Turns touches on the activity's cross-reference strip into actions through a GestureDetector. A
 * leftward fling on a vertical strip, or a downward fling on a horizontal one, hides the strip. It
 * also turns off the stored display preference, records an analytics property and notifies the
 * activity. A single tap is hit-tested against the strip's visible children. It either clicks the
 * matching reference or shows a toast over it explaining why it can't be clicked.
 */
package app.viewer2;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.analytics.Analytics;
import fensator.library.activities.ViewerActivity;
import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;
import app.tasks.DelayedClickRunnable;

/**
 * Gestures on the cross-reference strip: a fling hides it, a tap clicks the reference under it.
 */
public final class CrossRefGestureListener extends GestureDetector.SimpleOnGestureListener {
	public final ViewerActivity	activity;

	public CrossRefGestureListener(final ViewerActivity activity) {
		this.activity = activity;
	}

	/**
	 * Returning true for every down event lets the touch listener that feeds this detector claim
	 * the gesture and keep receiving the later events.
	 */
	@Override
	public boolean onDown(final MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2, float velocityX, final float velocityY) {
		if (activity.crossRefLayout.getOrientation() == LinearLayout.VERTICAL) {
			// Horizontal motion must dominate: velocities (-800, 300) hide the strip, while (-300,
			// 800) do not.
			if (velocityX < 0 && Math.abs(velocityX) > Math.abs(velocityY)) {
				FensaTorApplication.setDisplayCrossReference(false);
				activity.crossRefLayout.setVisibility(View.GONE);
				Analytics.setUserProperty("viewer_cross_ref", "hidden");

				activity.onCrossRefHidden();
			}
		}
		else {
			// Positive Y velocity is downward in screen coordinates, and vertical motion must
			// dominate here.
			if (velocityY > 0 && Math.abs(velocityX) < Math.abs(velocityY)) {
				FensaTorApplication.setDisplayCrossReference(false);
				activity.crossRefLayout.setVisibility(View.GONE);
				Analytics.setUserProperty("viewer_cross_ref", "hidden");

				activity.onCrossRefHidden();
			}
		}

		// Every fling is reported as consumed, whether or not it hid the strip.
		return true;
	}

	@Override
	public boolean onSingleTapUp(final MotionEvent e) {
		final int cnt = activity.crossRefLayout.getChildCount();
		final Rect rect = new Rect();
		String msg = null;
		View child = null;

		for (int i = 0; i < cnt; i++) {
			child = activity.crossRefLayout.getChildAt(i);
			if (child == null || child.getVisibility() != View.VISIBLE) {
				continue;
			}
			child.getHitRect(rect);

			// Only the first visible child containing the tap is used; each branch below ends with
			// the break.
			if (rect.contains(Math.round(e.getX()), Math.round(e.getY()))) {
				final Object tag = child.getTag();

				if (tag == null) {
					// An untagged child consumes the tap silently, with no click and no message.
					return true;
				}
				else if (!tag.equals(0)) {
					if (activity.activeSearch == null) {
						child.performClick();
						child.setPressed(true);
						child.postDelayed(new DelayedClickRunnable(10, this, child), 100);
					}
					else {
						msg = FensaTorApplication.instance.getResources().getString(R.string.crossref_not_clickable_in_search_mode);
					}
				}
				else {
					msg = FensaTorApplication.instance.getResources().getString(R.string.crossref_not_clickable);
				}

				break;
			}
		}

		// msg is only set after a matching child was found, so child here is the tapped view.
		if (msg != null) {
			final int[] location = new int[2];
			child.getLocationOnScreen(location);

			final WindowManager wm = (WindowManager)FensaTorApplication.instance.getSystemService(Context.WINDOW_SERVICE);
			final Point sz = new Point();
			wm.getDefaultDisplay().getSize(sz);

			final Toast toast = Toast.makeText(FensaTorApplication.instance, msg, Toast.LENGTH_SHORT);
			// Gravity.CENTER offsets are measured from the screen centre. Subtracting half the
			// display size from the child's centre places the toast over the child: a child
			// centred at x = 300 on a 1080-wide display gives 300 - 540 = -240.
			final int xOffset = location[0] + (child.getWidth() / 2) - (sz.x / 2);
			final int yOffset = location[1] + (child.getHeight() / 2) - (sz.y / 2);
			toast.setGravity(Gravity.CENTER, xOffset, yOffset);
			toast.show();
		}

		return true;
	}
}
