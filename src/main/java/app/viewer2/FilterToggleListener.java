/*
 * Handles a filter switch being flipped in the viewer's filter panel. Unless listeners are
 * suppressed or the activity is still waiting for data, it first clears the activity's cached
 * filter results. It then flips each visible child switch in the container to match and writes the
 * new active flag to the filter table, for the whole module or for one parent's children. Finally
 * it recounts the active children per parent to refresh each row's counter before redrawing. The
 * shared activity flag filterListenerEnabled keeps programmatic setChecked calls from re-entering
 * this method.
 */
package app.viewer2;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.data.DatabaseTask;
import app.database.ConflictAlgorithm;
import app.database.DatabaseGateway;
import app.database.SqlCipherGateway;
import fensator.library.activities.ViewerActivity;
import fensator.library.application.FensaTorApplication;
import app.ui.WaitingDataDialogFragment;

import net.ixrivan.vetanatomy.R;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Applies a filter switch to the switches listed below it and stores
 * the new filter status in the database.
 */
public final class FilterToggleListener implements CompoundButton.OnCheckedChangeListener {
	
	public final ViewerActivity	activity;
	public final SwitchCompat		toggle;
	public final LinearLayout		container;
	public final Integer			parentId;

	public FilterToggleListener(final ViewerActivity activity, final SwitchCompat toggle, final LinearLayout container, final Integer parentId) {
		this.activity = activity;
		this.toggle = toggle;
		this.container = container;
		this.parentId = parentId;
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		// The programmatic setChecked calls in this class clear this flag first, so the callbacks
		// they trigger stop here.
		if (!activity.filterListenerEnabled) {
			return;
		}

		// While a data task is running and the activity is waiting on it, the change is undone. A
		// non-cancelable dialog is shown that carries the requested state instead.
		if (activity.dataTask != null && activity.dataTask.getStatus() == AsyncTask.Status.RUNNING && activity.waitingForData) {
			// We can't allow the user to update the status for now
			// while we still wait for data.
			activity.filterListenerEnabled = false;
			// Reverting with the listener switched off keeps the switch showing its old state
			// without recursing into this method.
			toggle.setChecked(!isChecked);
			activity.filterListenerEnabled = true;
			
			activity.waitingDataFragment = new WaitingDataDialogFragment(buttonView, isChecked);
			activity.waitingDataFragment.setCancelable(false);
			activity.waitingDataFragment.show(activity.getSupportFragmentManager(), "WaitingDataFragment");
			return;
		}

		// Anytime a filter has been flagged, clear the filter ID sets.
		activity.filterCache.clear();
		// Cached filter data depend on the active flags, so they are dropped before any flag
		// changes.
		activity.filtersLoaded = false;
		activity.includedIds.clear();
		activity.excludedIds.clear();

		final LinearLayout fl = container;
		final int count = fl.getChildCount();
		// Update the child switches without reacting to their changes
		activity.filterListenerEnabled = false;

		for (int i = 0; i < count; ++i) {
			final SwitchCompat toggle2 = (SwitchCompat)fl.getChildAt(i).findViewById(R.id.toggle);
			// Rows without a toggle, hidden switches and switches already in the target state are
			// skipped.
			if (toggle2 == null || toggle2.getVisibility() != View.VISIBLE || toggle2.isChecked() == isChecked) {
				continue;
			}

			toggle2.setChecked(isChecked);
		}

		activity.filterListenerEnabled = true;
		// Store the filter status in the database
		final String[] whereArgs;
		final String where;
		final DatabaseGateway database = FensaTorApplication.getDatabase();
		final ContentValues cv = new ContentValues();
		cv.put("active", Boolean.valueOf(isChecked));
		final SqlCipherGateway gateway = (SqlCipherGateway)database;
		// CONFLICT_FAIL is converted to the gateway's own value once, then used by both the task
		// and the update.
		final int conflict = gateway.toConflictValue(ConflictAlgorithm.CONFLICT_FAIL);

		// Without a parent, every filter row of the module gets the new state; with a parent, only
		// that parent's children do.
		if (parentId == null) {
			whereArgs = new String[] { String.valueOf(activity.moduleId) };
			where = "module_id=?";
		}
		else {
			whereArgs = new String[] { String.valueOf(parentId) };

			// When switching on, also queue a task with the new values.
			if (isChecked) {
				final ContentValues cv1 = new ContentValues();
				cv1.put("active", Boolean.TRUE);
				// Only when switching on is an extra DatabaseTask run through the gateway. It gets
				// cv, the parent id and the conflict value.
				gateway.runInTransactionNonExclusive(new DatabaseTask(this, gateway, cv, whereArgs[0], conflict, 1));
			}
			where = "parent_id=?";
		}

		final SQLiteDatabase writableDatabase = gateway.getWritableDatabase(gateway.passphrase);
		writableDatabase.beginTransactionNonExclusive();
		try {
			gateway.updateWithConflict("filter", cv, where, whereArgs, conflict);
			// Marking success before endTransaction commits the update. If the update throws, this
			// is skipped and the finally block rolls the transaction back.
			writableDatabase.setTransactionSuccessful();
		}
		finally {
			writableDatabase.endTransaction();
		}

		// onFiltersChanged runs only after the update has been committed.
		activity.onFiltersChanged();

		// Update the active child count shown for each filter
		final SparseIntArray countMap;
		final Cursor cursor = gateway.rawQuery2("SELECT parent_id, COUNT(_id) FROM filter WHERE module_id = ? AND "
				+ "parent_id IS NOT NULL AND active = 1 GROUP BY parent_id", new String[] { String
						.valueOf(activity.moduleId.intValue()) });
		// Parents with no active child get no entry and read as 0 below.
		countMap = new SparseIntArray(cursor.getCount());

		while (cursor.moveToNext()) {
			countMap.append(cursor.getInt(0), cursor.getInt(1));
		}

		cursor.close();

		for (int i = 0; i < count; ++i) {
			final View child = fl.getChildAt(i);
			final TextView childView = (TextView)child.findViewById(R.id.active_child_count);

			if (childView != null) {
				// Each row's tag must be an Integer filter id used as the key. A parent 7 with
				// three active children shows 3, and a missing parent shows 0.
				activity.setActiveChildCount(childView, countMap.get(((Integer)child.getTag()).intValue(), 0));
			}
		}

		// labelsChanged is set before refreshView so the refresh sees it.
		activity.labelsChanged = true;
		activity.refreshView();
	}
}
