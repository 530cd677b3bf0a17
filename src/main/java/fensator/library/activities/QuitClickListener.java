/*
 * Quit button handler for the splash progress fragment: it finishes the fragment's host activity.
 */
package fensator.library.activities;

import android.view.View;

public final class QuitClickListener implements View.OnClickListener {
    public final SplashScreenActivity.ProgressFragment fragment;

    public QuitClickListener(SplashScreenActivity.ProgressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        SplashScreenActivity.ProgressFragment fragment = this.fragment;
        fragment.getActivity().finish();
    }

}
