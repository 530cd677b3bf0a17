/*
 * Switches the splash progress fragment to an indeterminate please-wait state with left-aligned
 * text. The load task posts it to the main thread before its database checks, and it does nothing
 * once the fragment has been released.
 */
package fensator.library.activities;

import android.view.Gravity;

import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;

/**
 * Runnable that shows the please-wait status on the splash progress fragment.
 */
public final class PleaseWaitRunnable implements Runnable {

    public final SplashLoadTask task;

    public PleaseWaitRunnable(final SplashLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        final SplashScreenActivity.ProgressFragment frag = (SplashScreenActivity.ProgressFragment) task.fragmentRef.get();
        if (frag == null) {
            return;
        }
        // Indeterminate because no byte total is known yet.
        frag.setIndeterminate(true);
        final String text = FensaTorApplication.instance.getString(R.string.please_wait);
        frag.statusText.setText(text);
        frag.message = text;
        frag.statusText.setGravity(Gravity.LEFT);
        frag.gravity = Gravity.LEFT;
    }
}
