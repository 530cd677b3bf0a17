package app.ui;

import android.view.View;

/**
 * Any click on the login progress dialog's buttons goes to its dismissAndNotify.
 */
public final class DismissClickListener implements View.OnClickListener {
    public final LoginFragment.LoginProgressDialog owner;

    public DismissClickListener(LoginFragment.LoginProgressDialog f) {
        owner = f;
    }

    @Override
    public void onClick(View v) {
        owner.dismissAndNotify();
    }
}
