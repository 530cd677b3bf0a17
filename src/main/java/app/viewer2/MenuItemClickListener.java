/*
 * Forwards a view click to the activity's options menu handler with the stored menu item, so the
 * clicked view acts like choosing that menu item.
 */
package app.viewer2;

import android.view.MenuItem;
import android.view.View;

import fensator.library.activities.ViewerActivity;

public final class MenuItemClickListener implements View.OnClickListener {
    public final int kind;
    public final ViewerActivity activity;
    public final MenuItem item;

    public MenuItemClickListener(ViewerActivity activity, MenuItem item, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.item = item;
    }

    @Override public final void onClick(View view) {
        int kind = this.kind;
        MenuItem item = this.item;
        ViewerActivity activity = this.activity;
        // Kind 0, kind 1 and every other kind make the same call, so kind has no effect on the
        // result.
        switch (kind) {
            default: activity.onOptionsItemSelected(item); break;
            case 1: activity.onOptionsItemSelected(item); break;
            case 0: activity.onOptionsItemSelected(item); break;
        }
    }
}
