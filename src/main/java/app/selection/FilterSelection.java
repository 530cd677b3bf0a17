package app.selection;

import android.database.Cursor;

import app.database.DatabaseGateway;

/**
 * Whether a filter of a module is selected, that is switched on (filter.active).
 */
public final class FilterSelection {
    private FilterSelection() {
    }

    public static boolean isSelected(DatabaseGateway database, Integer moduleId, int filterId) {
        Cursor cursor = database.rawQuery2("SELECT active FROM filter WHERE module_id = ? AND _id = ?",
                new String[]{String.valueOf(moduleId), String.valueOf(filterId)});
        boolean selected = cursor.moveToNext() && cursor.getInt(0) == 1;
        cursor.close();
        return selected;
    }
}
