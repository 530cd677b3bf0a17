package helpers;

import android.content.ContentValues;

import app.database.ConflictAlgorithm;
import app.database.DatabaseGateway;
import app.selection.FilterSelection;

/**
 * Selection of a module's filters from the structure popup and the structure card.
 */
public final class FilterToggle {
    private FilterToggle() {
    }

    /**
     * Switches the filter on or off and returns its new state.
     */
    public static boolean toggleStructureSelection(DatabaseGateway database, Integer moduleId, int filterId) {
        boolean selected = !FilterSelection.isSelected(database, moduleId, filterId);
        ContentValues values = new ContentValues();
        values.put("active", selected ? 1 : 0);
        database.updateWithConflict("filter", values, "module_id = ? AND _id = ?",
                new String[]{String.valueOf(moduleId), String.valueOf(filterId)}, database.toConflictValue(ConflictAlgorithm.CONFLICT_NONE));
        return selected;
    }
}
