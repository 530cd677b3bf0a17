/*
 * Each onUpdated call from a RepeatListener makes the viewer activity's structureAdapter redraw
 * its rows by reporting that its data changed.
 */
package app.viewer2;

import fensator.library.activities.ViewerActivity;
import fensator.library.views.RepeatListener;

public final class DataSetUpdateListener implements RepeatListener.OnUpdateListener {
    public final ViewerActivity activity;

    public DataSetUpdateListener(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override public final void onUpdated() {
        this.activity.structureAdapter.notifyDataSetChanged();
    }
}
