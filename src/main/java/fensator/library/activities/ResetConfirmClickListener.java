/*
 * Reset button listener that opens the viewer's reset confirmation dialog under a fixed tag,
 * unless a dialog with that tag is already showing.
 */
package fensator.library.activities;

import android.view.View;

import androidx.fragment.app.FragmentManager;

/**
 * Listener for reset confirmation click event.
 */
public final class ResetConfirmClickListener implements View.OnClickListener {

    public final ViewerActivity activity;

    public ResetConfirmClickListener(final ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final FragmentManager fm = activity.getSupportFragmentManager();
        // Repeated taps would otherwise stack several confirmation dialogs.
        if (fm.findFragmentByTag("fragment_confirm_reset_tag") != null) {
            return;
        }
        final ViewerActivity.ViewerResetDialogFragment fragment = new ViewerActivity.ViewerResetDialogFragment();
        fragment.show(activity.getSupportFragmentManager(), "fragment_confirm_reset_tag");
    }
}
