package app.queries;

import android.database.Cursor;
import android.graphics.Color;

import app.database.DatabaseGateway;

/**
 * Series queries of the gallery screens (SeriesListFragment, SliceGridFragment, SlicesActivity).
 */
public final class SeriesQueries {

    private SeriesQueries() {
    }

    /**
     * The module's series in their sort order, with the columns _id, value (the title in the given
     * language, null without a translation), number_of_images, start_index and background_color.
     * The caller closes the cursor.
     */
    public static Cursor getSeriesOfModule(DatabaseGateway database, int langId, int moduleId) {
        return database.rawQuery2("SELECT se._id, t.value AS value, se.number_of_images, se.start_index, se.background_color"
                + " FROM series se LEFT JOIN translation t ON (t.ixrivan_key = se.name_id AND t.lang_id = ?)"
                + " WHERE se.module_id = ? ORDER BY se.sort_order",
                new String[]{String.valueOf(langId), String.valueOf(moduleId)});
    }

    /**
     * Whether the series has a background colour of its own (a hex colour without '#').
     */
    public static boolean hasCustomBackground(DatabaseGateway database, int seriesId) {
        Cursor cursor = database.rawQuery2("SELECT background_color FROM series WHERE _id = ?",
                new String[]{String.valueOf(seriesId)});
        String color = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        if (color == null || color.isEmpty()) {
            return false;
        }
        try {
            Color.parseColor("#" + color);
            return true;
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }
}
