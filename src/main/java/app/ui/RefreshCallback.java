/*
 * Declares a single no-argument callback, onRefresh, with no result.
 */
package app.ui;

public interface RefreshCallback {

    void onRefresh();
}
