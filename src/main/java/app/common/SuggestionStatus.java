package app.common;

/**
 * Values of the search_type column of the suggestion rows (ModuleLookup, AnatomicalSuggestionsProvider,
 * SuggestionCursorAdapter).
 */
public final class SuggestionStatus {
    public static final String MODULE_TITLE = "MODULE_TITLE";
    public static final String MODULE_ITEM = "MODULE_ITEM";
    public static final String STRUCTURE_TITLE = "STRUCTURE_TITLE";
    public static final String STRUCTURE_ITEM = "STRUCTURE_ITEM";
    public static final String NOT_ALLOWED = "NOT_ALLOWED";
    public static final String NOTHING_FOUND = "NOTHING_FOUND";

    private SuggestionStatus() {
    }
}
