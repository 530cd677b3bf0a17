/*
 * Click handler for an account screen that opens a logout confirmation dialog in the host
 * activity's fragment manager, under the tag confirm_logout_dialog.
 */
package app.ui;

import android.view.View;

public final class ConfirmLogoutListener implements View.OnClickListener {

    public final AccountFragment fragment;

    public ConfirmLogoutListener(AccountFragment accountFragment) {
        this.fragment = accountFragment;
    }

    @Override
    public final void onClick(View v) {
        LoginFragment.LogoutDialog logoutDialog = new LoginFragment.LogoutDialog();
        logoutDialog.show(fragment.getActivity().getSupportFragmentManager(), "confirm_logout_dialog");
    }
}
