/*
 * Applies a language picked in the viewer's spinner. It stores the matching language id,
 * invalidates images, restarts preloading on devices with enough memory and refreshes the viewer.
 * The spinner's tag holds the last applied position, so a change is logged only when it is real
 * and not part of a state restore.
 */
package app.viewer2;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import fensator.library.activities.ViewerActivity;
import fensator.library.application.FensaTorApplication;

import java.util.List;

import app.module.db.ModuleDatabase;

import app.analytics.Analytics;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final ViewerActivity activity;
    public final List items;

    public SpinnerSelectionListener(ViewerActivity activity, List list) {
        this.activity = activity;
        this.items = list;
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        FensaTorApplication.setAnatomyLangId(ModuleDatabase.getLanguageId((String) this.items.get(position)));
        ViewerActivity activity = this.activity;
        ViewerActivity.invalidateImages(activity, true);
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Each integer division rounds down. A device reporting 6,000,000,000 bytes gives 5,722 MB
        // and then 5 GB, so it is not preloaded; preloading needs at least 6,442,450,944 bytes.
        long mbMemoryGb = (mi.totalMem / 1024) / 1024 / 1024;
        // Preloading only runs on devices with at least 6 GB of memory
        if (mbMemoryGb >= 6) {
            if (activity.preloadTask != null && activity.preloadTask.getStatus() == AsyncTask.Status.RUNNING) {
                activity.preloadTask.cancel(true);
            }
            activity.preloadTask = new ModuleItem(activity);
            activity.preloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[0]);
        }
        activity.needsRefresh = true;
        activity.refreshViewer();
        // The tag must already hold an Integer when this runs, because a null tag fails on
        // unboxing.
        if (!activity.restoringState && ((Integer) parent.getTag()).intValue() != position) {
            Analytics.logLanguageChanged("viewer");
        }

        parent.setTag(position);
    }
}
