/*
 * Resume button handler for the splash progress fragment. It clears the Wi-Fi warning flag,
 * restores the progress views through updateViews(true), and hands a new SplashDownloadCallback
 * for the same fragment to FensaTorApplication.runWithCallback, the same sequence
 * SplashScreenActivity.onCreate uses.
 */
package fensator.library.activities;

import android.view.View;

import fensator.library.application.FensaTorApplication;

public final class ResumeClickListener implements View.OnClickListener {
    public final SplashScreenActivity.ProgressFragment fragment;

    public ResumeClickListener(SplashScreenActivity.ProgressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        SplashScreenActivity.ProgressFragment progressFragment = this.fragment;
        // Cleared first, since updateViews shows the warning again while this flag is set.
        progressFragment.warningShown = false;
        progressFragment.updateViews(true);
        FensaTorApplication.runWithCallback(new SplashDownloadCallback(progressFragment));
    }

}
