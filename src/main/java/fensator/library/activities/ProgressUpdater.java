/*
 * Runnable that pushes a percentage into the data activity's progress dialog. It reaches the
 * activity by following target and owner links from its SubscriptionHandler, then looks up the
 * dialog fragment by the tag DataProgressFragment. If the fragment is found, it makes the progress
 * area visible and determinate, sets the bar, and shows the bar's value as a percent. When no
 * fragment has that tag, or the fragment is another type, the run does nothing. It touches views,
 * so it must run on the main thread.
 */
package fensator.library.activities;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.tasks.DelayedClickRunnable;

import app.ui.ProgressDialogFragment;
import app.ui.SubscriptionHandler;

import app.viewer2.BackgroundTask;

public final class ProgressUpdater implements Runnable {
    public final Integer progress;
    public final SubscriptionHandler source;

    public ProgressUpdater(SubscriptionHandler source, Integer progress) {
        this.source = source;
        this.progress = progress;
    }

    @Override
    public final void run() {
        // Each cast must hold: source.target is a DelayedClickRunnable, its owner a
        // SubscriptionHandler, and that handler's target a BackgroundTask whose target is the
        // DataActivity; a mismatch throws ClassCastException.
        DataActivity activity = (DataActivity) ((BackgroundTask) ((SubscriptionHandler) ((DelayedClickRunnable) this.source.target).owner).target).target;
        FragmentManager fm = activity.getSupportFragmentManager();
        int progressStyle = DataActivity.ProgressDialogFragment.DEFAULT_FLAG;
        Fragment fragment = fm.findFragmentByTag("DataProgressFragment");

        if (fragment != null && fragment instanceof ProgressDialogFragment) {
            ProgressDialogFragment progress = (ProgressDialogFragment) fragment;
            // Unboxing: a null progress throws NullPointerException here.
            int progressFinal = this.progress;
            if (progress.progressLayout.getVisibility() != View.VISIBLE) {
                progress.progressLayout.setVisibility(View.VISIBLE);
            }

            // An indeterminate bar ignores its value, so it is switched to determinate before the
            // value is set.
            if (progress.indeterminate || progress.progressBar.isIndeterminate()) {
                progress.setIndeterminate(false);
            }

            progress.progressBar.setProgress(progressFinal);

            progress.fractionText.setVisibility(View.GONE);
            // The label reads the value back from the bar, which clamps it into the bar's range,
            // so text and bar agree; for example, 130 with a max of 100 shows 100%.
            progress.percentText.setText(progress.progressBar.getProgress() + "%");
        }

    }
}
