/*
 * Handles taps on a segmented control that switches between forced and normal label fonts. The
 * tapped position indexes the stored items list, and that item's mData decides whether the forced
 * font is on. The choice and the current label size are pushed to the application, a grid view is
 * shown only in forced mode, the labels are refreshed, and the adapter records the selected
 * segment.
 */
package app.viewer2;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import fensator.library.activities.ViewerActivity;
import fensator.library.application.FensaTorApplication;
import fensator.library.views.SegmentedControlAdapter;
import fensator.library.views.SegmentedControlsLayout;

import java.util.ArrayList;
import java.util.List;

public final class        SegmentItemClickListener
      implements          AdapterView.OnItemClickListener
{

    // - members

    public final ViewerActivity           activity;
    public final List items;
    public final GridView                 gridView;
    public final SegmentedControlAdapter  adapter;

    // - constructor

    public SegmentItemClickListener(ViewerActivity                      activity,
                                    ArrayList items,
                                    GridView                            gridView,
                                    SegmentedControlAdapter             adapter)
    {
        this.activity      = activity;
        this.items         = items;
        this.gridView      = gridView;
        this.adapter       = adapter;
    }

    // - listener callback

    @Override
    final public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Each entry in items must be a SegmentedControlInfo, or the cast throws
        // ClassCastException.
        Object currentControl = ( (SegmentedControlsLayout.SegmentedControlInfo) items.get(position) ).mData;

        // Only mData equal to "FONT_FORCED" turns the forced font on. A null mData leaves
        // forcedFont, the application settings and the grid visibility as they were.
        if (currentControl != null) {
            activity.forcedFont = currentControl.equals("FONT_FORCED");
            FensaTorApplication.setForcedFont(activity.forcedFont);
            FensaTorApplication.setTextLabelSize(activity.labelTextSize);

            final int visibility = (activity.forcedFont) ? View.VISIBLE : View.GONE;
            gridView.setVisibility(visibility);
        }

        // Labels are refreshed even when mData was null, using whichever font mode was already
        // set.
        if (activity.forcedFont) {
            activity.updateLabelsForcedFont();
        }
        else{
            activity.updateLabels();
        }

        adapter.setCurrentSelectedPosition(position);
    }
}
