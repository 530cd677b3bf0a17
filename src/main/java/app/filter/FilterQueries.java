package app.filter;

import app.database.DatabaseGateway;
import app.selection.FilterSelection;

/**
 * Filter state read by the structure card's options popup (the toggle is
 * helpers.FilterToggle.toggleStructureSelection).
 */
public final class FilterQueries {
    private FilterQueries() {
    }

    public static boolean isFilterSelected(DatabaseGateway database, Integer moduleId, int filterId) {
        return FilterSelection.isSelected(database, moduleId, filterId);
    }
}
