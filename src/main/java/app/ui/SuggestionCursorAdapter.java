/*
 * Binds rows of a search-suggestion cursor and tells header rows from module and structure items
 * by the search_type column. Before binding, the constructor and swapCursor count how many rows
 * share each suggest_text_1 value and then rewind the cursor. Binding uses those counts to add the
 * parent name to repeated texts. Each bind moves the one shared cursor to the row's position
 * before reading any column. Item rows get a click listener built around this adapter and their
 * view holder, and the dimmed flag turns their text grey.
 */
package app.ui;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fensator.library.application.FensaTorApplication;

import java.util.HashMap;

import net.ixrivan.vetanatomy.R;

import app.main.ResourceMappers;

import app.support.ModuleFiles;

import androidx.core.content.res.ResourcesCompat;

public final class SuggestionCursorAdapter extends RecyclerView.Adapter {
    public final SubscriptionHandler callback;
    public Cursor cursor;
    /**
     * Maps each suggestion text to the number of rows that have it. The map is cleared and rebuilt
     * for every new cursor.
     */
    public final HashMap duplicateCounts = new HashMap();
    public boolean dimmed = false;
    /**
     * Affects only recentIcon on item rows. Header rows always hide it.
     */
    public boolean showIcons;

    public SuggestionCursorAdapter(Cursor cursor, boolean showIcons, SubscriptionHandler callback) {
        this.cursor = cursor;
        this.callback = callback;
        this.showIcons = showIcons;
        duplicateCounts.clear();
        // A null or empty cursor leaves the counts empty, so no parent names are added.
        if (cursor == null || !cursor.moveToFirst()) {
            return;
        }
        int columnIndex = cursor.getColumnIndex("suggest_text_1");
        int columnIndex2 = cursor.getColumnIndex("parent_name");
        // Counting needs both columns, though only the text column is read. If either is missing,
        // the counts stay empty.
        if (columnIndex < 0 || columnIndex2 < 0) {
            return;
        }
        // count how often each suggestion text occurs
        while (!cursor.isAfterLast()) {
            String string = cursor.getString(columnIndex);
            Integer num = (Integer) duplicateCounts.get(string);
            // For example, the texts Femur, Tibia, Femur give Femur→2 and Tibia→1.
            duplicateCounts.put(string, num == null ? 1 : Integer.valueOf(num.intValue() + 1));
            cursor.moveToNext();
        }
        // Rewinds so the cursor is back on its first row after counting.
        cursor.moveToFirst();
    }

    /**
     * Counts the same way as the constructor. Unlike the constructor, it then tells observers the
     * whole list changed.
     */
    public final void swapCursor(Cursor cursor) {
        this.cursor = cursor;
        duplicateCounts.clear();
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex("suggest_text_1");
            int columnIndex2 = cursor.getColumnIndex("parent_name");
            if (columnIndex >= 0 && columnIndex2 >= 0) {
                while (!cursor.isAfterLast()) {
                    String string = cursor.getString(columnIndex);
                    Integer num = (Integer) duplicateCounts.get(string);
                    duplicateCounts.put(string, num == null ? 1 : Integer.valueOf(num.intValue() + 1));
                    cursor.moveToNext();
                }
                cursor.moveToFirst();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return cursor.getCount();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        boolean z;
        float f;
        int i2;
        Bitmap bitmap;
        RecentViewHolder recentViewHolder = (RecentViewHolder) viewHolder;
        // Every column read below comes from position i, because this call moves the shared cursor
        // there.
        cursor.moveToPosition(i);
        int columnIndex = cursor.getColumnIndex("search_type");
        // If the search_type column is missing, the type is null, and the row is treated as an
        // item row of no known type.
        String string = columnIndex < 0 ? null : cursor.getString(columnIndex);
        // Header rows hide both icons, are not clickable, and use all caps at 14 in bold. Item
        // rows use 15 in normal style.
        if ("MODULE_TITLE".equals(string) || "STRUCTURE_TITLE".equals(string)) {
            recentViewHolder.recentIcon.setVisibility(View.GONE);
            recentViewHolder.cardView.setVisibility(View.GONE);
            f = 14.0f;
            z = true;
            i2 = Typeface.BOLD;
        } else {
            if (showIcons) {
                recentViewHolder.recentIcon.setVisibility(View.VISIBLE);
            } else {
                recentViewHolder.recentIcon.setVisibility(View.GONE);
            }
            recentViewHolder.cardView.setVisibility(View.VISIBLE);
            // Module rows turn the integer in suggest_intent_data into a catalog code and load
            // that module's icon. If the load fails, the icon is left empty.
            if ("MODULE_ITEM".equals(string)) {
                String moduleCode = FensaTorApplication.getCatalogCode(cursor.getInt(cursor.getColumnIndex("suggest_intent_data")));
                bitmap = null;
                try {
                    bitmap = ModuleFiles.loadIcon(moduleCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("STRUCTURE_ITEM".equals(string)) {
                bitmap = ModuleFiles.loadCategoryIcon(cursor.getString(cursor.getColumnIndex("icon_name")));
            } else {
                // Item rows of any other type hide the card and have no icon.
                recentViewHolder.cardView.setVisibility(View.GONE);
                bitmap = null;
            }
            recentViewHolder.icon.setImageBitmap(bitmap);
            z = false;
            f = 15.0f;
            i2 = Typeface.NORMAL;
        }
        viewHolder.itemView.setClickable(z);
        TextView textView = recentViewHolder.title;
        textView.setAllCaps(z);
        // Dip sizes don't follow the user's font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, f);
        textView.setTypeface(null, i2);
        int columnIndex2 = cursor.getColumnIndex("suggest_text_1");
        int columnIndex3 = cursor.getColumnIndex("parent_name");
        textView.setText(cursor.getString(columnIndex2));
        int columnIndex4 = cursor.getColumnIndex("patronym");
        // When a patronym column exists and its value is non-null, the text becomes "name -
        // (patronym)".
        if (columnIndex4 >= 0 && columnIndex2 >= 0) {
            String string2 = cursor.getString(columnIndex2);
            String string3 = cursor.getString(columnIndex4);
            if (string3 != null) {
                textView.setText(String.format("%s - (%s)", string2, string3));
            }
        }
        // duplicate names get their parent name appended
        if (columnIndex2 >= 0 && columnIndex3 >= 0) {
            // This replaces the patronym form. For example, two rows named Femur with the parent
            // Forelimb both read "Femur (Forelimb)". A null or empty parent keeps the earlier
            // text.
            String string4 = cursor.getString(columnIndex2);
            Integer num = (Integer) duplicateCounts.get(string4);
            if (num != null && num.intValue() > 1 && !cursor.isNull(columnIndex3)) {
                String string5 = cursor.getString(columnIndex3);
                if (string5 != null && string5.length() > 0) {
                    textView.setText(String.format("%s (%s)", string4, string5));
                }
            }
        }
        // Header rows clear any listener that a recycled view kept from an item row.
        if (z) {
            viewHolder.itemView.setClickable(false);
            viewHolder.itemView.setOnClickListener(null);
            return;
        }
        viewHolder.itemView.setClickable(true);
        // A new listener is made on each bind and tied to this view holder.
        viewHolder.itemView.setOnClickListener(new SuggestionClickListener(this, viewHolder));
        // Text color is set only for item rows. Header rows keep whatever color the view already
        // has.
        if (dimmed) {
            textView.setTextColor(ResourcesCompat.getColor(FensaTorApplication.instance.getResources(), R.color.light_grey_600, null));
        } else {
            textView.setTextColor(ResourcesCompat.getColor(FensaTorApplication.instance.getResources(), R.color.white, null));
        }
        if ("MODULE_ITEM".equals(string)) {
            recentViewHolder.icon.setVisibility(View.VISIBLE);
            String moduleCode2 = FensaTorApplication.getCatalogCode(cursor.getInt(cursor.getColumnIndex("suggest_intent_data")));
            Bitmap bitmap2 = null;
            try {
                bitmap2 = ModuleFiles.loadIcon(moduleCode2);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            recentViewHolder.icon.setImageBitmap(bitmap2);
            return;
        }
        if ("STRUCTURE_ITEM".equals(string)) {
            recentViewHolder.icon.setVisibility(View.VISIBLE);
            recentViewHolder.icon.setImageBitmap(ModuleFiles.loadCategoryIcon(cursor.getString(cursor.getColumnIndex("icon_name"))));
            return;
        }
        // Other types hide the icon and clear its bitmap, so a recycled view doesn't keep an old
        // icon.
        recentViewHolder.icon.setVisibility(View.GONE);
        recentViewHolder.icon.setImageBitmap(null);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every row uses the same layout, whatever its view type.
        return new RecentViewHolder(ResourceMappers.inflateLayout(viewGroup, R.layout.anatomical_suggestion_item, viewGroup, false));
    }
}
