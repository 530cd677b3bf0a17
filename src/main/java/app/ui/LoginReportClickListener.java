/*
 * Handles the button on the login progress dialog. The dialog is always dismissed first. A support
 * email carrying the response body is sent only when a login result exists and reports failure, so
 * a null result sends nothing.
 */
package app.ui;

import android.view.View;

import com.ixrivan.imaioswebandroid.utils.ResponseResult;

import fensator.library.application.FensaTorApplication;

/**
 * On click - closes dialog and, if the login failed, calls {@link FensaTorApplication#sendSupportEmail}
 */
public final class LoginReportClickListener implements View.OnClickListener {

    public final LoginFragment.LoginProgressDialog fragment;

    public LoginReportClickListener(LoginFragment.LoginProgressDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dismissAndNotify();

        ResponseResult result = fragment.loginResult;
        if (result != null && !result.success)
            FensaTorApplication.instance.sendSupportEmail(fragment.getActivity(), result.body, "profile");
    }
}
