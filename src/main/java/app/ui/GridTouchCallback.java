package app.ui;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.database.ConflictAlgorithm;
import app.database.UserDatabase;

import fensator.library.activities.ModulesActivity;
import fensator.library.application.FensaTorApplication;
import fensator.library.views.DynamicGridView;

/**
 * Drag of the bookmark rows, started by a long press (in edit mode by a touch at once,
 * SwitchableTouchListener); the new order is saved in bookmarks.sort_order once the drag settles.
 */
public final class GridTouchCallback extends DynamicGridView.DynamicGridItemTouchHelperCallback {
    public final BookmarksFragment fragment;
    /** Whether the drag now under way has moved a row. */
    public boolean moved = false;

    public GridTouchCallback(BookmarksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        moved = true;
        return fragment.adapter.onItemMove(viewHolder.getBindingAdapterPosition(), target.getBindingAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        UserDatabase database = (UserDatabase) FensaTorApplication.getCloudService();
        ContentValues values = new ContentValues();
        for (int i = 0; i < fragment.adapter.getItemCount(); i++) {
            Cursor row = fragment.adapter.getCursorAtExternalPosition(i);
            values.put("sort_order", i + 1);
            database.updateWithConflict("bookmarks", values, "_id=?", new String[]{String.valueOf(row.getInt(row.getColumnIndex("_id")))},
                    database.toConflictValue(ConflictAlgorithm.CONFLICT_FAIL));
        }
        // The long press that started the drag also selected its row by position
        // (RecyclerGestureListener); once rows have moved, that selection ends with the drag.
        if (moved && fragment.getActivity() instanceof ModulesActivity) {
            ((ModulesActivity) fragment.getActivity()).finishActionMode();
        }
        moved = false;
    }
}
