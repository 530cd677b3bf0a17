/*
 * Lets the user drag tiles in a LoaderFragment's grid and saves the new order when a drag ends.
 * clearView walks every adapter position and numbers rows within each region from 1 in their shown
 * order. It writes those numbers through ModuleSaveTask to both the local database and the cloud
 * service inside transactions, then refreshes the fragment.
 */
package app.ui;

import android.database.Cursor;
import android.util.SparseIntArray;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.database.DatabaseGateway;
import app.database.SqlCipherGateway;
import app.database.UserDatabase;

import fensator.library.application.FensaTorApplication;
import fensator.library.views.DynamicGridView;

import java.util.HashMap;

/**
 * Drag-only callback. Swipe is off; a long press starts the drag (in edit mode a touch starts it at
 * once, SwitchableTouchListener). onMove moves the tile in the adapter, and the new order is saved
 * once a drag settles in clearView.
 */
public final class GridDragCallback extends DynamicGridView.DynamicGridItemTouchHelperCallback
{
    public final LoaderFragment fragment;

    public GridDragCallback(final LoaderFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void clearView(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // hashMap counts the rows seen so far in each region; sparseIntArray maps each row's _id
        // to its new 1-based position within its region.
        final HashMap<String, Integer> hashMap = new HashMap<String, Integer>();
        final SparseIntArray sparseIntArray = new SparseIntArray(fragment.adapter.getItemCount());
        final DatabaseGateway database = FensaTorApplication.getDatabase();
        final DatabaseGateway cloudService = FensaTorApplication.getCloudService();
        int itemCount = 0;
        int id;
        int intValue;
        String s;
        for (itemCount = fragment.adapter.getItemCount(), id = 0; id < itemCount; ++id) {
            final Cursor cursorAtExternalPosition = fragment.adapter.getCursorAtExternalPosition(id);
            final int rowId = cursorAtExternalPosition.getInt(cursorAtExternalPosition.getColumnIndex("_id"));
            s = cursorAtExternalPosition.getString(cursorAtExternalPosition.getColumnIndex("region"));
            // Rows whose _id is 0 or less get no number and do not advance their region's count.
            if (rowId > 0) {
                // Number the entries of each region in their new order
                final Integer n = hashMap.get(s);
                if (n == null) {
                    intValue = 0;
                }
                else {
                    intValue = n;
                }
                // For example, positions 0 to 2 holding ids 5, 7 and 9 in regions A, B and A give
                // 5→1, 7→1 and 9→2.
                final Integer next = intValue + 1;
                hashMap.put(s, next);
                sparseIntArray.put(rowId, next);
            }
        }
        // Both stores get the same map. The last argument is 0 for the task run on database and 1
        // for the task run on cloudService.
        final ModuleSaveTask moduleSaveTask = new ModuleSaveTask(sparseIntArray, database, 0);
        ((SqlCipherGateway)database).runInTransaction(moduleSaveTask);
        final ModuleSaveTask moduleSaveTask2 = new ModuleSaveTask(sparseIntArray, cloudService, 1);
        ((UserDatabase)cloudService).runInTransaction(moduleSaveTask2);
        // Runs after both runInTransaction calls have returned, so the grid reloads once the
        // writes have been issued.
        fragment.refresh();
    }

    @Override
    public final int getMovementFlags(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
        // Only view type 2 can be dragged, in all four directions (15 is UP|DOWN|LEFT|RIGHT);
        // other types get 0 and stay fixed. Swipe flags are always 0.
        return ItemTouchHelper.Callback.makeMovementFlags((viewHolder.getItemViewType() == 2) ? 15 : 0, 0);
    }

    @Override
    public final boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public final boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public final boolean onMove(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final RecyclerView.ViewHolder viewHolder2) {
        // The adapter performs the move; its boolean tells ItemTouchHelper whether the items count
        // as moved.
        return fragment.adapter.onItemMove(viewHolder.getBindingAdapterPosition(), viewHolder2.getBindingAdapterPosition());
    }

    @Override
    public final void onSwiped(final RecyclerView.ViewHolder viewHolder, final int n) {
    }
}
