package app.dialog;

/**
 * The button picked in a two-option dialog.
 */
public enum DialogAction {
    POSITIVE_ACTION,
    NEGATIVE_ACTION
}
