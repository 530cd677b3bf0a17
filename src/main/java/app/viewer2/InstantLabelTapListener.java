/*
 * On each instant-label callback from the view zone, asks the activity to refresh its view; the
 * activity reference is the only state kept.
 */
package app.viewer2;

import fensator.library.activities.ViewerActivity;
import fensator.library.views.ViewZone;

/**
 * InstantLabelTapListener
 */
public final class InstantLabelTapListener implements ViewZone.OnGestureListenerInstantLabel {
	
	public final ViewerActivity	activity;

	public InstantLabelTapListener(final ViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGestureInstant() {
		activity.refreshView();
	}
}
