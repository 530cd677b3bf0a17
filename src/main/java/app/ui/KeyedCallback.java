package app.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import app.content.ContentFetcher;

import fensator.library.activities.ViewerActivity;
import fensator.library.application.FensaTorApplication;

/**
 * Pairs the fragment with a key for the expandable-fragments callback.
 */
public final class KeyedCallback
        implements ExpandableFragmentsListener {
    public final StructureCardFragment fragment;
    public final String key;

    public KeyedCallback(StructureCardFragment fragment, String key) {
        this.fragment = fragment;
        this.key = key;
    }

    /**
     * Opens the viewer on the picked slice of the module (key is its code), over the module's whole
     * slice range; a viewer already in the task is reused.
     */
    @Override
    public void onSliceSelected(Bundle viewerArgs) {
        Cursor range = ContentFetcher.queryModule(FensaTorApplication.getDatabase(), viewerArgs.getInt("module_id"));
        if (range.moveToNext()) {
            viewerArgs.putInt("start_index", range.getInt(range.getColumnIndex("start_index")));
            viewerArgs.putInt("end_index", range.getInt(range.getColumnIndex("end_index")));
        }
        range.close();
        Intent viewer = new Intent(fragment.getActivity(), ViewerActivity.class);
        viewer.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        viewer.putExtras(viewerArgs);
        fragment.startActivity(viewer);
    }
}
