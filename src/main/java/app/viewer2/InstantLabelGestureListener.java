/*
 * Redraws the viewer whenever the view zone reports an instant-label gesture, delegating wholly to
 * the activity's refreshView and keeping no state of its own.
 */
package app.viewer2;

import fensator.library.activities.ViewerActivity;
import fensator.library.views.ViewZone;

/**
 * InstantLabelGestureListener
 */
public final class InstantLabelGestureListener implements ViewZone.OnGestureListenerInstantLabel {
	
	public final ViewerActivity	activity;

	public InstantLabelGestureListener(final ViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGestureInstant() {
		activity.refreshView();
	}
}
