/*
 * Handles a viewer filter switch being toggled. When the activity's filterListenerEnabled guard is
 * off, it does nothing. While a data task is still loading, it defers the toggle behind a waiting
 * dialog. Otherwise it clears cached filter results, writes the active flag to the database,
 * updates the enabled-filter set and per-layer counts, and refreshes the view. Any programmatic
 * setChecked call lowers that shared guard first so the change does not loop back here.
 */
package app.viewer2;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import app.data.DatabaseTask;
import app.database.ConflictAlgorithm;
import app.database.DatabaseGateway;
import app.database.SqlCipherGateway;
import app.ui.WaitingDataDialogFragment;

import fensator.library.activities.ViewerActivity;
import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;

public final class FilterSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final ViewerActivity activity;
    public final SwitchCompat filterSwitch;
    public final Integer filterId;

    public FilterSwitchListener(ViewerActivity activity, SwitchCompat filterSwitch, Integer filterId) {
        this.activity = activity;
        this.filterSwitch = filterSwitch;
        this.filterId = filterId;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switch changes made while the guard is lowered end here with no side effects.
        if (!activity.filterListenerEnabled) {
            return;
        }

        // While data is loading, the toggle is undone and handed, with the button and the
        // requested state, to a dialog that cannot be cancelled.
        if (activity.dataTask != null
                && activity.dataTask.getStatus() == AsyncTask.Status.RUNNING
                && activity.waitingForData) {
            // The guard is lowered so the revert does not run this listener again.
            activity.filterListenerEnabled = false;
            filterSwitch.setChecked(!isChecked);
            activity.filterListenerEnabled = true;
            String tag = "WaitingDataFragment";
            activity.waitingDataFragment = new WaitingDataDialogFragment(buttonView, isChecked);
            activity.waitingDataFragment.setCancelable(false);
            activity.waitingDataFragment.show(activity.getSupportFragmentManager(), tag);
            return;
        }

        // Any toggle invalidates earlier filter results, so the caches and the include and exclude
        // id sets are emptied before the new state is applied.
        activity.filterCache.clear();
        activity.filtersLoaded = false;
        activity.includedIds.clear();
        activity.excludedIds.clear();

        // The id, sort order and layers are read from the button's tags. The layer tag is a
        // comma-separated list of layer ids and may be absent.
        final int filterId = (Integer) buttonView.getTag();
        final int filterSortOrder = (Integer) buttonView.getTag(R.id.TAG_FILTER_SORT_ORDER);
        final String filterLayer = (String) buttonView.getTag(R.id.TAG_FILTER_LAYER);

        final String filterIdText = String.valueOf(filterId);
        // Update
        DatabaseGateway db = FensaTorApplication.getDatabase();
        ContentValues values = new ContentValues();
        values.put("active", isChecked);
        // The cast throws if the application database is any other gateway type. The active flag
        // is written in a non-exclusive transaction with the fail conflict policy.
        SqlCipherGateway gateway = (SqlCipherGateway) db;
        int conflictValue = gateway.toConflictValue(ConflictAlgorithm.CONFLICT_FAIL);
        gateway.runInTransactionNonExclusive(
                new DatabaseTask(this, gateway, values, filterIdText, conflictValue, 2));

        if (isChecked) {
            activity.enabledFilters.add(filterId);

            // Each listed layer gains one active filter, and a missing or negative count restarts
            // at 1. For example, tag "3,7" with counts {3:2} gives {3:3, 7:1}.
            if (filterLayer != null) {
                String[] layersId = filterLayer.split(",");
                for (String layerId : layersId) {
                    Integer count = activity.layerFilterCounts.get(layerId);
                    Integer newCount = (count != null && count >= 0
                            ? count + 1
                            : 1);
                    activity.layerFilterCounts.put(layerId, newCount);
                }
            }

            activity.onFilterEnabled(filterSwitch, this.filterId);
        } else {
            activity.enabledFilters.remove(filterId);

            // Counts drop by one but never go below 0, and a missing count is stored as 0. For
            // example, tag "3,7" with {3:1} gives {3:0, 7:0}.
            if (filterLayer != null) {
                String[] layersId = filterLayer.split(",");
                for (String layerId : layersId) {
                    Integer count = activity.layerFilterCounts.get(layerId);
                    Integer newCount = (count != null && count >= 1
                            ? count - 1
                            : 0);
                    activity.layerFilterCounts.put(layerId, newCount);
                }
            }

            // The switch is forced off with the guard down, so this write does not run the method
            // a second time.
            activity.filterListenerEnabled = false;
            filterSwitch.setChecked(false);
            activity.filterListenerEnabled = true;
        }

        activity.labelsChanged = true;
        activity.refreshView();
    }
}
