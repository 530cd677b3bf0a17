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
        LoginFragment.RegisterProgressDialog fragment2 = fragment;
        int defaultFlag = LoginFragment.RegisterProgressDialog.DEFAULT_FLAG;
        // The dialog call comes first. Only a result that exists and failed sends a support email
        // with the response body. A null result sends nothing.
        fragment2.dismissAndNotify();
        ResponseResult result = fragment2.registerResult;
        if (result != null && !result.success) {
            FensaTorApplication instance = FensaTorApplication.instance;
            String str = result.body;
            instance.sendSupportEmail(fragment2.getActivity(), str, "profile");
        }
    }
}
