/*
 * Forwards every click on the view it is attached to to the login progress dialog's
 * dismissAndNotify method.
 */
package app.ui;

import android.view.View;

public final class ActionClickListener2 implements View.OnClickListener {
    public final LoginFragment.LoginProgressDialog owner;

    public ActionClickListener2(LoginFragment.LoginProgressDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onClick(View v) {
        owner.dismissAndNotify();
    }
}
