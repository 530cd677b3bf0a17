/*
 * Applies a choice from the one-finger mode drop-down. An item's data, when present, is a Boolean:
 * true stores scroll mode and false stores pan mode in the application settings. The choice is
 * also recorded as an analytics user property and shown in the optional subtitle. The adapter's
 * selected position is updated on every click, including items without data.
 */
package app.viewer2;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.analytics.Analytics;
import fensator.library.application.FensaTorApplication;
import fensator.library.views.SegmentedControlAdapter;
import fensator.library.views.SegmentedControlsLayout;

import java.util.ArrayList;
import java.util.List;

import net.ixrivan.vetanatomy.R;

/**
 * Handles clicks in the drop-down list of the one finger mode.
 */
public final class OneFingerModeListener implements AdapterView.OnItemClickListener {
	
	public final List<SegmentedControlsLayout.SegmentedControlInfo>	items;
	public final TextView												subtitleView;
	public final SegmentedControlAdapter								adapter;

	public OneFingerModeListener(final ArrayList<SegmentedControlsLayout.SegmentedControlInfo> items, final TextView subtitleView, final SegmentedControlAdapter adapter) {
		this.items = items;
		this.subtitleView = subtitleView;
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// Items with null data only update the adapter's selected position below.
		if (items.get(position).mData != null) {
			// Any non-null data must be a Boolean, or this cast throws.
			final boolean scroll = ((Boolean)items.get(position).mData).booleanValue();

			FensaTorApplication.setFingerAlwaysScroll(scroll);

			final String action;
			if (scroll) {
				action = "scroll";
			}
			else {
				action = "pan";
			}
			
			Analytics.setUserProperty("viewer_one_finger_mode", action);
	
			// Also update the subtitle with the action appropriate to the
			// new mode.
			if (subtitleView != null) {
				if (scroll) {
					subtitleView.setText(FensaTorApplication.instance.getResources().getString(R.string.one_finger_action_scroll_subtitle));
				}
				else {
					subtitleView.setText(FensaTorApplication.instance.getResources().getString(R.string.one_finger_action_pan_subtitle));
				}
			}
		}
		
		adapter.setCurrentSelectedPosition(position);
	}

}
