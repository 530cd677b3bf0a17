/*
 * Saves the bookmark held by a BookmarkDialogFragment when its OK button is pressed. It settles
 * the title and places the bookmark after the highest stored sort order. It then writes the
 * bookmark to the bookmarks table, shows a confirmation toast and asks the hosting activity to
 * refresh. The title and the order are written both to the bookmark's fields and into its JSON
 * data, which is stored as text.
 */
package app.ui;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.FragmentActivity;

import fensator.library.activities.ModulesActivity;
import fensator.library.activities.ViewerActivity;
import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;

import org.json.JSONException;
import org.json.JSONObject;

import bookmarks.Bookmark;
import app.database.ConflictAlgorithm;
import app.database.DatabaseGateway;

public final class BookmarkSaveClickListener implements DialogInterface.OnClickListener {

    public final BookmarkDialogFragment dialog;
    public final AppCompatEditText titleInput;

    public BookmarkSaveClickListener(BookmarkDialogFragment dialog, AppCompatEditText titleInput) {
        super();
        this.dialog = dialog;
        this.titleInput = titleInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BookmarkDialogFragment dlgFragment = this.dialog;
        String newTitle = this.titleInput.getText().toString();
        // A blank or whitespace-only entry falls back to the fragment's defaultTitle, so "  "
        // becomes defaultTitle, while " Heart " is kept with its spaces.
        if (newTitle.trim().equals("")) {
            newTitle = this.dialog.defaultTitle;
        }
        Bookmark currentBookmark = dlgFragment.bookmark;
        currentBookmark.title = newTitle;
        try {
            JSONObject data = currentBookmark.data;
            data.put("name", newTitle);
        }
        catch (JSONException exception) {
            exception.printStackTrace();
        }
        DatabaseGateway db = FensaTorApplication.getCloudService();
        Bookmark bookmark = dlgFragment.bookmark;
        // The new bookmark goes one past the current maximum, so with stored orders 1, 4 and 7 it
        // gets 8.
        Cursor cursor = db.rawQuery2("SELECT MAX(sort_order) AS max_sort_order FROM bookmarks", null);
        int sortOrder;
        try {
            cursor.moveToNext();
            sortOrder = cursor.getInt(cursor.getColumnIndex("max_sort_order")) + 1;
        }
        finally {
            // Errors from close are swallowed so they cannot hide the query result or an earlier
            // exception.
            try {
                cursor.close();
            }
            catch (Exception e) {}
        }
        JSONObject data = bookmark.data;
        try {
            data.put("order", sortOrder);
        }
        catch (JSONException exception) {
            exception.printStackTrace();
        }
        ContentValues values = new ContentValues(6);
        values.put("sort_order", sortOrder);
        values.put("module_code", bookmark.moduleCode);
        values.put("slice_sort_order", bookmark.sliceSortOrder);
        values.put("title", bookmark.title);
        values.put("data", data.toString());
        values.put("taxon_id", bookmark.taxonId);
        values.put("ta_id", bookmark.taId);
        values.put("structure_id", bookmark.structureId);

        // With the replace conflict rule, a row that clashes with a unique constraint is replaced
        // instead of failing the insert.
        db.insertWithConflict("bookmarks", db.toConflictValue(ConflictAlgorithm.CONFLICT_REPLACE), values);

        Toast.makeText(this.dialog.getActivity(), String.format(this.dialog.getString(R.string.bookmark_success), newTitle), Toast.LENGTH_LONG).show();

        String moduleCode = this.dialog.bookmark.moduleCode;
        FragmentActivity activity = this.dialog.getActivity();
        if (activity != null && (activity instanceof ViewerActivity)) {
            ((ViewerActivity)activity).refreshBookmarks();
        }
        if (activity instanceof ModulesActivity) {
            ((ModulesActivity)activity).refreshFragments();
        }
        // Here dialog is the clicked DialogInterface parameter, not the fragment field, so this
        // cancels the dialog that is showing.
        dialog.cancel();
    }
}
