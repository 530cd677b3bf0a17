/*
 * Closes the registration progress dialog on click. When the stored registration result reports
 * failure, it also opens a support email with the response body and the "profile" argument. A null
 * or successful result only dismisses.
 */
package app.ui;

import android.view.View;

import com.ixrivan.imaioswebandroid.utils.ResponseResult;

import fensator.library.application.FensaTorApplication;

public final class RegisterReportClickListener implements View.OnClickListener {
    public final LoginFragment.RegisterProgressDialog fragment;

    public RegisterReportClickListener(LoginFragment.RegisterProgressDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.dismissAndNotify();
        ResponseResult result = fragment.registerResult;
        if (result != null && !result.success) {
            FensaTorApplication.instance.sendSupportEmail(fragment.getActivity(), result.body, "profile");
        }
    }
}
