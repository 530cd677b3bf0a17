package app.ui;

import android.view.View;

/**
 * Same as ActionClickListener2: any click goes to dismissAndNotify.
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
