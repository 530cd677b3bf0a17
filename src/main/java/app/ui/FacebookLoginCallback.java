package app.ui;

import android.util.Log;
import android.widget.Toast;

import app.support.UserSession;

import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;

public final class FacebookLoginCallback implements a2.r_2 {

    public final RegisterFragment owner;

    public FacebookLoginCallback(final RegisterFragment b) {
        super();
        this.owner = b;
    }

    @Override
    public final void b() {
    }

    /**
     * Errors are only logged and shown as a toast with their message; no state is reset.
     */
    @Override
    public final void c(final a2.t_2 error) {
        Log.e("FSignIn", "onError: ", error);
        Toast.makeText(FensaTorApplication.instance, "Facebook sign in failed: " + error.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public final void d(final y2.f0_2 result) {
        // Without a network connection a toast is shown and no login is started.
        if (!FensaTorApplication.isNetworkConnected()) {
            Toast.makeText(FensaTorApplication.instance, R.string.no_internet_connexion, Toast.LENGTH_SHORT).show();
        }
        else {
            // User preferences are cleared before the progress dialog starts a login with the
            // "android-facebook" provider and no second argument.
            UserSession.clearPrefs();
            final LoginFragment.LoginProgressDialog loginProgressDialog = new LoginFragment.LoginProgressDialog();
            loginProgressDialog.show(owner.getFragmentManager(), "logging_progress_fragment");
            loginProgressDialog.startLogin(result.a.i, null, "android-facebook");
        }
    }
}
