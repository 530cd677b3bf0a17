package app.ui;

/**
 * Marks the screen that hosts the module pages (ModulesActivity).
 */
public interface ContentActions {
}
