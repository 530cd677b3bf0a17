/*
 * Splash screen click listener that asks the application to send a support e-mail from the
 * fragment's activity.
 */
package fensator.library.activities;

import android.view.View;

import fensator.library.application.FensaTorApplication;

/**
 * Click listener that opens a support e-mail from the splash screen.
 */
public final class SplashStartClickListener implements View.OnClickListener {

    public final SplashScreenActivity.ProgressFragment fragment;

    public SplashStartClickListener(final SplashScreenActivity.ProgressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // getActivity() returns null once the fragment is detached from its activity.
        FensaTorApplication.instance.sendSupportEmail(fragment.getActivity(), null, "splash screen");
    }
}
