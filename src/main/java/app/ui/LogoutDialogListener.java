/*
 * Starts logout when the logout dialog's button is pressed. It shows a LogoutDialogFragment under
 * a fixed tag, then runs a LogoutTask given that fragment.
 */
package app.ui;

import android.content.DialogInterface;

import app.tasks.LogoutTask;

public final class LogoutDialogListener implements DialogInterface.OnClickListener {
    public final LoginFragment.LogoutDialog fragment;

    public LogoutDialogListener(LoginFragment.LogoutDialog logoutDialog) {
        this.fragment = logoutDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        LogoutDialogFragment logoutDialogFragment = new LogoutDialogFragment();
        // The fragment is shown before the task starts, so the task receives one already handed to
        // the dialog's fragment manager.
        logoutDialogFragment.show(this.fragment.getFragmentManager(), "LOGOUT_FRAGMENT_TAG");
        new LogoutTask(logoutDialogFragment).execute();
    }
}
