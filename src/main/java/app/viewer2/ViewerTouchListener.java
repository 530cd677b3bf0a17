/*
 * Touch handling for three viewer areas, chosen by kind. Kind 0 resets the scroll offset on down,
 * relays events to touchForwardTarget while forwardingTouch is set, and hides the instant label at
 * the end. Kind 1 switches a label view between its styled span and plain text while it is
 * pressed. Other kinds stop the label scroll view and both panels from intercepting, then pass the
 * event to the view itself.
 */
package app.viewer2;

import android.text.Spannable;
import android.view.MotionEvent;
import android.view.View;

import fensator.library.activities.ViewerActivity;
import fensator.library.views.LabelTextView;

import net.ixrivan.vetanatomy.R;

/**
 * Touch listener whose behaviour depends on its kind.
 */
public final class ViewerTouchListener implements View.OnTouchListener {
	
	public final int				kind;
	public final ViewerActivity	activity;

	public ViewerTouchListener(final ViewerActivity activity, final int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		switch (kind) {
			case 0: {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						activity.scrollOffset = 0;
						break;
					}
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP: {
						if (activity.forwardingTouch) {
							// The flag is cleared before the final relay, so the forwarded gesture
							// ends with this event.
							activity.forwardingTouch = false;
							// The copy is shifted by the target's position so its coordinates
							// become relative to the target, which leaves the original event
							// untouched. The copy is recycled right after dispatch.
							final MotionEvent copy = MotionEvent.obtainNoHistory(event);

							copy.offsetLocation(-activity.touchForwardTarget.getX(), -activity.touchForwardTarget.getY());
							activity.touchForwardTarget.dispatchTouchEvent(copy);
							copy.recycle();
						}

						if (activity.instantLabelShown) {
							activity.updateInstantLabel(false, 0, 0, null, true);
						}

						break;
					}
					case MotionEvent.ACTION_MOVE: {
						if (activity.forwardingTouch) {
							final MotionEvent copy = MotionEvent.obtainNoHistory(event);

							copy.offsetLocation(-activity.touchForwardTarget.getX(), -activity.touchForwardTarget.getY());
							final boolean retval = activity.touchForwardTarget.dispatchTouchEvent(copy);
							copy.recycle();
							// While forwarding, the target's result is returned, so the move
							// counts as consumed if the target handled it.
							return retval;
						}
		
						break;
					}
					default: {
						break;
					}
				}
				
				return false;
			}
			case 1: {
				final LabelTextView editor = (LabelTextView)v;
				// Down shows the styled span and up or cancel restores plain text with the same characters;
				// views without the tag are left alone.
				final Spannable spannable = (Spannable)editor.getTag(R.id.TAG_LABEL_VIEW_SPAN);

				if (spannable != null) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						editor.setText(spannable);
					}
					else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						editor.setText(spannable.toString());
					}
				}
				
				return false;
			}
			default: {
				switch (event.getAction()) {
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP: {
						activity.labelScrollView.requestDisallowInterceptTouchEvent(false);
						activity.sidePanel.requestDisallowInterceptTouchEvent(false);
						activity.contentPanel.requestDisallowInterceptTouchEvent(false);
						break;
					}
					case MotionEvent.ACTION_DOWN: {
						// On down, the three ancestors are told not to intercept, so a scroll
						// stays in this view; up or cancel releases them.
						activity.labelScrollView.requestDisallowInterceptTouchEvent(true);
						activity.sidePanel.requestDisallowInterceptTouchEvent(true);
						activity.contentPanel.requestDisallowInterceptTouchEvent(true);
						break;
					}
					default: {
						break;
					}
				}
				
				v.onTouchEvent(event);
				// The event is always consumed after the view has handled it through its own
				// onTouchEvent.
				return true;
			}
		}
	}
}
