/*
 * Redraws the viewer when the view zone reports that a gesture has ended, by calling the
 * activity's refreshView.
 */
package app.viewer2;

import fensator.library.activities.ViewerActivity;
import fensator.library.views.ViewZone;

/**
 * EndGestureListener
 */
public final class EndGestureListener implements ViewZone.OnEndGestureListener {
	
	public final ViewerActivity	activity;

	public EndGestureListener(final ViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onEndGesture() {
		activity.refreshView();
	}
}
