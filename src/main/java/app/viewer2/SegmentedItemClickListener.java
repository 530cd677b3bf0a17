/*
 * Handles the list form of the contrast selector, where the clicked item's data is the contrast
 * value. A non-null value that differs from activity.selectedContrast is stored and forwarded to
 * the contrast controller when one exists. It is then announced through onContrastChanged before
 * refreshView.
 */
package app.viewer2;

import android.view.View;
import android.widget.AdapterView;

import fensator.library.activities.ViewerActivity;
import fensator.library.views.SegmentedControlAdapter;
import fensator.library.views.SegmentedControlsLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * SegmentedItemClickListener
 */
public final class SegmentedItemClickListener implements AdapterView.OnItemClickListener {
	
	public final ViewerActivity										activity;
	public final List<SegmentedControlsLayout.SegmentedControlInfo>	items;
	public final SegmentedControlAdapter								adapter;

	public SegmentedItemClickListener(final ViewerActivity activity, final ArrayList<SegmentedControlsLayout.SegmentedControlInfo> items, final SegmentedControlAdapter adapter) {
		this.activity = activity;
		this.items = items;
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		final Object mData = items.get(position).mData;
		
		if (mData != null && !mData.equals(activity.selectedContrast)) {
			// Non-null item data must be a String, or this cast throws.
			activity.selectedContrast = (String)mData;

			if (activity.contrastController != null) {
				activity.contrastController.setContrast(activity.selectedContrast);
			}

			activity.onContrastChanged();
			activity.refreshView();
		}
		
		// This runs even when the contrast is unchanged or the data is null, so the adapter always
		// tracks the clicked row.
		adapter.setCurrentSelectedPosition(position);
	}
}
