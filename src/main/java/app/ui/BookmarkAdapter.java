/*
 * Binds bookmark rows from a cursor and tracks multi-selection by adapter position. Each bind
 * reads one cursor row, sets the title and module label, and packs the row's columns into a Bundle
 * kept as the item view's tag. It then loads an icon: a category icon for bookmarks outside any
 * module, otherwise a stored slice thumbnail or an asynchronous ThumbnailTask. The icon's tag
 * records that task so a later bind can reuse or cancel it. toggleSelection updates the selection
 * set and the host activity's action-mode subtitle.
 */
package app.ui;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.database.SqlCipherGateway;
import app.main.ResourceMappers;
import app.module.db.ModuleDatabase;
import app.support.ModuleFiles;
import app.viewer2.SwitchableTouchListener;

import fensator.library.activities.ModulesActivity;
import fensator.library.application.FensaTorApplication;
import fensator.library.views.DynamicGridView;

import net.ixrivan.vetanatomy.R;

import thumbs.ThumbnailStore;

public final class BookmarkAdapter extends DynamicGridView.CursorRecyclerViewAdapter {
  public final BookmarksFragment fragment;
  /**
   * Selected adapter positions. Only true entries are kept, because toggleSelection deletes on
   * deselect, so size() is the selection count.
   */
  public final SparseBooleanArray selectedItems = new SparseBooleanArray();

  public BookmarkAdapter(BookmarksFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
    BookmarkViewHolder bookmarkViewHolder = (BookmarkViewHolder) holder;

    // Each value is read by column name, so the query feeding this cursor must supply all eight
    // columns.
    long id = cursor.getLong(cursor.getColumnIndex("_id"));
    String moduleCode = cursor.getString(cursor.getColumnIndex("module_code"));
    int sliceIndex = cursor.getInt(cursor.getColumnIndex("slice_sort_order"));
    String title = cursor.getString(cursor.getColumnIndex("title"));
    String data = cursor.getString(cursor.getColumnIndex("data"));
    String taxonId = cursor.getString(cursor.getColumnIndex("taxon_id"));
    String taId = cursor.getString(cursor.getColumnIndex("ta_id"));
    String structureId = cursor.getString(cursor.getColumnIndex("structure_id"));

    // A null or blank title falls back to the bookmark_number string formatted with the row id,
    // e.g. 42.
    if (title == null || title.trim().equals("")) {
      title = String.format(FensaTorApplication.instance.getString(R.string.bookmark_number), id);
    }

    bookmarkViewHolder.title.setText(title);

    String bookmarkModuleTitle;
    // NO_MODULE marks bookmarks not tied to a module. They get a fixed label and, below, a
    // category icon instead of a slice thumbnail.
    if (moduleCode.equals("NO_MODULE")) {
      bookmarkModuleTitle = FensaTorApplication.instance.getString(R.string.anatomical_parts);
    } else {
      // A module code absent from the fragment's name map yields an empty label rather than null.
      bookmarkModuleTitle = (String) fragment.nameByCode.get(moduleCode);
      if (bookmarkModuleTitle == null) {
        bookmarkModuleTitle = "";
      }
    }

    bookmarkViewHolder.moduleTitle.setText(bookmarkModuleTitle);

    // The bundle holds what is needed to reopen the bookmark, and it is also the argument handed
    // to a ThumbnailTask.
    Bundle args = new Bundle();
    args.putLong("bookmark_id", id);
    args.putString("module_code", moduleCode);
    args.putInt("slice_index", sliceIndex);
    args.putString("bookmark_json_data", data);
    args.putString("bookmark_taxon_id", taxonId);
    args.putString("bookmark_ta_id", taId);
    args.putString("bookmark_structure_id", structureId);

    bookmarkViewHolder.itemView.setClickable(true);
    // Stored as the row's tag so handlers on the row view can read the bookmark without the
    // cursor.
    bookmarkViewHolder.itemView.setTag(args);
    bookmarkViewHolder.itemView.setOnTouchListener(new SwitchableTouchListener(2, this, bookmarkViewHolder));

    // Until the fragment reports it has loaded, the checkbox stays hidden whatever the stored
    // selection. Selection is keyed by adapter position, so it follows positions, not bookmark
    // ids.
    if (fragment.hasLoaded) {
      boolean isSelected = selectedItems.get(holder.getAdapterPosition(), false);
      bookmarkViewHolder.selectedCheckBox.setChecked(isSelected);
      bookmarkViewHolder.selectedCheckBox.setVisibility(isSelected ? View.VISIBLE : View.GONE);
    } else {
      bookmarkViewHolder.selectedCheckBox.setVisibility(View.GONE);
    }

    float density = fragment.getResources().getDisplayMetrics().density;

    ImageView icon = bookmarkViewHolder.icon;

    //use async task to load these thumbs
    ThumbnailTask previousTask = null;
    // A recycled icon may still carry, in its tag, the task started for its previous row.
    Object tag = icon != null ? icon.getTag() : null;
    if (tag instanceof ThumbnailTask) {
      previousTask = (ThumbnailTask) tag;
    }

    // if there's a previous task running, continue if it's the same task, cancel otherwise
    boolean newTask = previousTask == null || previousTask.isCancelled();
    if (!newTask) {
      // A running task counts as the same only if its bundle matches bookmark id, module code and
      // slice index. It is then left to finish and nothing below runs, so the icon keeps its
      // current image.
      boolean sameTask = previousTask.arguments != null
          && previousTask.arguments.getLong("bookmark_id") == args.getLong("bookmark_id")
          && previousTask.arguments.getString("module_code") != null
          && previousTask.arguments.getString("module_code").equals(args.getString("module_code"))
          && previousTask.arguments.getInt("slice_index") == args.getInt("slice_index");
      if (!sameTask) {
        newTask = true;
        // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so the old
        // load does not deliver into this row.
        previousTask.cancel(true);
      }
    }

    if (newTask) {
      if (moduleCode.equals("NO_MODULE")) {
        SqlCipherGateway gateway = (SqlCipherGateway)FensaTorApplication.getDatabase();
        // Finds the distinct filters of anatomical points with this taxon and ta id, along with
        // each filter's name translated for the current language and its icon name. Only the first
        // row's icon name is used.
        String catQuery = "SELECT t.value, i.name, f._id FROM ( SELECT DISTINCT p.filter_id FROM anatomical_point p INNER JOIN slice s ON (p.slice_id = s._id AND p.taxon_id = ? AND p.ta_id = ?)) as fid INNER JOIN filter f ON (fid.filter_id = f._id) INNER JOIN translation t ON (f.name_id = t.ixrivan_key AND t.lang_id = ?) INNER JOIN icon i ON (f.icon_id = i._id)";

        int langId = FensaTorApplication.getDbLangId();
        // taxonId and taId must be numeric strings here, or Integer.valueOf throws
        // NumberFormatException.
        int taxon = Integer.valueOf(taxonId);
        int ta = Integer.valueOf(taId);
        Cursor catCursor = gateway.rawQuery2(catQuery, new String[]{String.valueOf(taxon), String.valueOf(ta), String.valueOf(langId)});
        String catName = null;
        if (catCursor.moveToNext()) {
          catName = catCursor.getString(catCursor.getColumnIndex("name"));
        }

        Bitmap b = ModuleFiles.loadCategoryIcon(catName);
        // The icon side is 40 dp in pixels. For example, density 2.0 gives an 80 x 80 bitmap, and
        // the cast truncates any fraction.
        int targetSize = (int) (40 * density);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, targetSize, targetSize, true);
        Drawable image = new BitmapDrawable(fragment.getResources(), scaledBitmap);

        icon.setImageDrawable(image);
        icon.setBackgroundColor(ResourcesCompat.getColor(fragment.getResources(), R.color.module_activity_background, null));
        catCursor.close();
      } else {
        // With no module id the background query is skipped, but the thumbnail is still looked up
        // by slice index and code.
        Integer moduleId = ModuleDatabase.getModuleId(FensaTorApplication.getDatabase(), moduleCode);

        if (moduleId != null) {
          SqlCipherGateway  gateway = (SqlCipherGateway) FensaTorApplication.getDatabase();
          Cursor sliceCursor = gateway.rawQuery2(
              "SELECT s._id,se.background_color as background_color FROM slice as s INNER JOIN series as se ON (s.sort_order = ? AND s.series_id = se._id AND se.module_id = ?)",
              new String[]{String.valueOf(sliceIndex), String.valueOf(moduleId)});

          if (sliceCursor.moveToNext()) {
            // Stored colours lack the leading #. An unparseable value is logged and the background
            // is left as it was.
            String bgColor = "#" + sliceCursor.getString(sliceCursor.getColumnIndex("background_color"));
            try {
              icon.setBackgroundColor(Color.parseColor(bgColor));
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          sliceCursor.close();
        }

        // A locally stored thumbnail is set synchronously, and no task is started.
        Bitmap image = ThumbnailStore.loadThumbnail(ThumbnailStore.thumbnailKey(sliceIndex, moduleCode));
        if (image != null) {
          //image thumb exists in local files, load them and do nothing else
          icon.setImageBitmap(image);
        } else {
          //have to use async task to load these thumbs
          AsyncTask task = new ThumbnailTask(icon);
          // The spinner drawable holds two animatable layers. Both are started so the placeholder
          // animates while the task loads.
          LayerDrawable spinner = (LayerDrawable) AppCompatResources.getDrawable(fragment.getActivity(), R.drawable.rotate_spinner_progress);
          icon.setImageDrawable(spinner);

          Animatable progress0 = (Animatable) spinner.getDrawable(0);
          progress0.start();
          Animatable progress1 = (Animatable) spinner.getDrawable(1);
          progress1.start();

          // The tag is set before execute so a rebind of this icon can find and compare the task.
          icon.setTag(task);
          task.execute(args);
        }
      }
    }
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View mTextEntryView = ResourceMappers.inflateLayout(parent, R.layout.bookmark_item, parent, false);

    // The fragment's loaderCallbacks handles row clicks. It is attached once per created view,
    // while tags and touch listeners are refreshed on each bind.
    mTextEntryView.setOnClickListener(fragment.loaderCallbacks);

    return new BookmarkViewHolder(mTextEntryView);
  }

  public final void toggleSelection(int position) {
    // Deselecting deletes the key instead of storing false, which keeps size() equal to the number
    // of selected rows.
    if (selectedItems.get(position, false)) {
      selectedItems.delete(position);
    } else {
      selectedItems.put(position, true);
    }
    // With a payload the row is rebound in its own holder rather than swapped for a new one, so a
    // drag that the same long press starts (GridTouchCallback) keeps its row.
    notifyItemChanged(position, "selection");

    FragmentActivity host = this.fragment.getActivity();
    // Subtitles are updated only when the fragment is attached to a ModulesActivity with an active
    // action mode.
    if (host != null && host instanceof ModulesActivity) {
      ActionMode actionMode = ((ModulesActivity) host).actionMode;
      if (actionMode != null) {
        // Zero selected clears the subtitle and one uses the singular string. Any larger count is
        // formatted in, e.g. 3 into select_items_action_subtitle.
        int selectedCount = fragment.adapter.selectedItems.size();

        if (selectedCount == 0) {
          actionMode.setSubtitle("");
        } else if (selectedCount != 1) {
          actionMode.setSubtitle(String.format(fragment.getString(R.string.select_items_action_subtitle), Integer.valueOf(selectedCount)));
        } else {
          actionMode.setSubtitle(R.string.select_one_item_action_subtitle);
        }
      }
    }
  }
}
