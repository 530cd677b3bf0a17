/*
 * Click handler that calls dismissAndNotify on the registration progress dialog it was built with.
 */
package app.ui;

import android.view.View;

public final class DialogConfirmListener implements View.OnClickListener {
    public final LoginFragment.RegisterProgressDialog dialog;

    public DialogConfirmListener(LoginFragment.RegisterProgressDialog registerProgressDialog) {
        this.dialog = registerProgressDialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismissAndNotify();
    }
}
