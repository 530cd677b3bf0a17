/*
 * Click handler for a label close control, where kind picks the action. Kind 0 hides the labels
 * through toggleLabels, and any other kind collapses the search action view if it is expanded.
 */
package app.viewer2;

import android.view.MenuItem;
import android.view.View;

import fensator.library.activities.ViewerActivity;

import app.analytics.Analytics;

public final class LabelCloseListener implements View.OnClickListener {
    public final int kind;
    public final ViewerActivity activity;

    public LabelCloseListener(ViewerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override public final void onClick(View v) {
        int kind = this.kind;
        ViewerActivity activity = this.activity;
        switch (kind) {
            case 0:
                activity.toggleLabels(false, true);
                break;
            // The collapse only happens when the search item exists and is expanded. Any exception
            // is reported with the screen name and not rethrown, so it does not escape the click
            // handler.
            default:
                try {
                    MenuItem searchItem = activity.searchMenuItem;
                    if (searchItem != null && activity.searchMenuItem.isActionViewExpanded()) {
                        activity.searchMenuItem.collapseActionView();
                    }
                } catch (Exception exception) {
                    String userID = activity.getScreenName();
                    Analytics.reportException(exception, "Error while trying to close search view from label close button", false, userID, -1);
                }
        }
    }
}
