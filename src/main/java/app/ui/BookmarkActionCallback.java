/*
 * Drives the contextual action mode for the bookmarks list. Creating the mode inflates the delete
 * menu and registers the mode on a ModulesActivity host, first finishing any mode already
 * registered there. Tapping delete turns the adapter's selected positions into bookmark row ids
 * through the cursor's "_id" column and passes them to a BookmarkRemoveDialog for confirmation.
 * Destroying the mode clears the selection, redraws the list and unregisters the mode from the
 * host. The fragment's hasLoaded flag is true while the mode is open and false once it closes.
 */
package app.ui;

import android.database.Cursor;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import fensator.library.activities.ModulesActivity;

import net.ixrivan.vetanatomy.R;

public final class BookmarkActionCallback implements ActionMode.Callback {
    public final BookmarksFragment fragment;

    public BookmarkActionCallback(BookmarksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false tells the framework the menu was not changed, so it is not redrawn.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
        BookmarksFragment fragment = this.fragment;
        // Any item other than delete is reported as unhandled so other handlers can process it.
        if (item.getItemId() != R.id.delete) {
            return false;
        }
        BookmarkAdapter adapter = fragment.adapter;
        SparseBooleanArray selectedItems = adapter.selectedItems;
        int selectedCount = selectedItems.size();
        // Only the keys (adapter positions) are copied, in key order; the stored boolean values
        // are not read, so every key counts as selected.
        int[] selectedPositions = new int[selectedCount];

        for(int i = 0; i < selectedCount; ++i) {
            selectedPositions[i] = selectedItems.keyAt(i);
        }

        // With an empty selection no dialog is shown, but the click is still reported as handled.
        if (selectedCount > 0) {
            long[] bookmarkIds = new long[selectedCount];

            for(int i = 0; i < selectedCount; ++i) {
                BookmarkAdapter currentAdapter = fragment.adapter;
                // Each position is resolved to a cursor on that row, so the dialog gets database
                // ids rather than positions; a selection of positions {3, 7} becomes the "_id"
                // values of those two rows.
                Cursor cursorAtExternalPosition = currentAdapter.getCursorAtExternalPosition(selectedPositions[i]);
                int idColumn = cursorAtExternalPosition.getColumnIndex("_id");
                bookmarkIds[i] = cursorAtExternalPosition.getLong(idColumn);
            }

            FragmentManager fragmentManager = fragment.getFragmentManager();
            BookmarkRemoveDialog dialog = new BookmarkRemoveDialog();
            dialog.bookmarkIds = bookmarkIds;
            // The tag lets the fragment manager find this dialog again.
            dialog.show(fragmentManager, "BookmarkConfirmRemove");
        }

        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        BookmarksFragment fragment = this.fragment;
        actionMode.setTitle(R.string.select_items_action_title);
        actionMode.setSubtitle("");
        MenuInflater menuInflater = actionMode.getMenuInflater();
        menuInflater.inflate(R.menu.bookmark_action_menu, menu);
        FragmentActivity hostActivity = fragment.getActivity();
        if (hostActivity != null && hostActivity instanceof ModulesActivity) {
            ModulesActivity activity = (ModulesActivity) hostActivity;
            // The field is cleared before the old mode is finished and the new mode is stored only
            // afterwards, so a destroy callback the old mode triggers cannot unregister the new
            // one.
            if (activity.actionMode != null) {
                ActionMode current = activity.actionMode;
                activity.actionMode = null;
                current.finish();
            }

            activity.actionMode = actionMode;
        }

        // Marks the fragment as being in selection mode until onDestroyActionMode resets it.
        fragment.hasLoaded = true;
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        BookmarksFragment fragment = this.fragment;
        fragment.hasLoaded = false;
        BookmarkAdapter adapter = fragment.adapter;
        adapter.selectedItems.clear();
        // Clearing the selection and then notifying the adapter redraws every row without its
        // selected state.
        adapter.notifyDataSetChanged();
        FragmentActivity hostActivity = fragment.getActivity();
        if (hostActivity != null && hostActivity instanceof ModulesActivity) {
            ModulesActivity activity = (ModulesActivity) hostActivity;
            // Finishes and unregisters whatever mode the host still holds, leaving the host's
            // field null.
            if (activity.actionMode != null) {
                ActionMode current = activity.actionMode;
                activity.actionMode = null;
                current.finish();
            }

            activity.actionMode = null;
        }
    }
}
