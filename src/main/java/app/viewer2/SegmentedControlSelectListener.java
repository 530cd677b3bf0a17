/*
 * Applies a contrast picked in a segmented control. A non-null selection that differs from the
 * current one is stored on the activity as a String and passed to the contrast controller if one
 * exists. onContrastChanged and a redraw follow.
 */
package app.viewer2;

import android.view.View;

import fensator.library.activities.ViewerActivity;
import fensator.library.views.SegmentedControlsLayout;

/**
 * OnSelectSegmentedControl listener
 */
public final class SegmentedControlSelectListener implements SegmentedControlsLayout.OnSelectSegmentedControl {
	public final ViewerActivity	activity;
	
	public SegmentedControlSelectListener(final ViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSelectSegmentedControl(final View v, final Object selected) {
		// Reselecting the current contrast, or selecting null, does nothing.
		if (selected != null && !selected.equals(activity.selectedContrast)) {
			activity.selectedContrast = (String)selected;

			if (activity.contrastController != null) {
				activity.contrastController.setContrast(activity.selectedContrast);
			}

			activity.onContrastChanged();
			activity.refreshView();
		}
	}
}
