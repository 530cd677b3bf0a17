/*
 * Handles a tap on a gallery thumbnail by opening the viewer at that slice. It first reads the
 * first and last sort positions of the range being shown. That range is the slices of the host's
 * series when a series is set, and otherwise the module's range from ContentFetcher. Those bounds,
 * the tapped slice's index and the host's module identifiers go into one bundle for the viewer. A
 * gallery-usage analytics event is logged after the launch.
 */
package app.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.content.ContentFetcher;
import app.support.BundleFactory;

import com.google.firebase.analytics.FirebaseAnalytics;

import fensator.library.activities.ViewerActivity;
import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;

/**
 * Opens {@link ViewerActivity}
 */
public final class GalleryItemClickListener implements AdapterView.OnItemClickListener {

    public final SliceGridFragment host;

    public GalleryItemClickListener(SliceGridFragment host) {
        this.host = host;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Cursor beginEndTimes;
        // A non-null seriesId narrows the range to that series. Both query paths must return
        // start_index and end_index columns, because they are read by name below.
        if (host.seriesId != null)
            beginEndTimes = FensaTorApplication.getDatabase().rawQuery2("SELECT MIN(sort_order) as start_index, MAX(sort_order) as end_index FROM slice WHERE series_id = ?", new String[]{String.valueOf(host.seriesId.intValue())});
        else
            beginEndTimes = ContentFetcher.queryModule(FensaTorApplication.getDatabase(), host.moduleId);

        beginEndTimes.moveToNext();
        int beginIndex = beginEndTimes.getInt(beginEndTimes.getColumnIndex("start_index"));
        int endIndex = beginEndTimes.getInt(beginEndTimes.getColumnIndex("end_index"));
        beginEndTimes.close();

        int sliceIndex = (Integer) view.getTag(R.id.slice_index);
        Bundle viewerBundle = BundleFactory.createRangeArgs(host.moduleId, host.moduleCode, host.seriesId, sliceIndex, beginIndex, endIndex, null, null, null);
        Intent viewer = new Intent(host.getActivity(), ViewerActivity.class);
        // SINGLE_TOP together with CLEAR_TOP reuses a viewer already on the back stack instead of
        // stacking a second one.
        viewer.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        viewer.putExtras(viewerBundle);
        host.startActivity(viewer);
        FirebaseAnalytics.getInstance(FensaTorApplication.instance).logEvent("gallery_used", null);
    }
}
