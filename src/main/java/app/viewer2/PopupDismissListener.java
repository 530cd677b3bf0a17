/*
 * When this popup is dismissed, the activity's optionPopup is dismissed too, so closing one also
 * closes the option popup.
 */
package app.viewer2;

import android.widget.PopupWindow;

import fensator.library.activities.ViewerActivity;

public final class PopupDismissListener implements PopupWindow.OnDismissListener {
    public final ViewerActivity activity;

    public PopupDismissListener(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override public final void onDismiss() {
        activity.optionPopup.dismiss();
    }
}
