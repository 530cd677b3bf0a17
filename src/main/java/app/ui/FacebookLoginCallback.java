/*
 * Handles the Facebook SDK login result for a host dialog fragment. Cancel is ignored, and errors
 * are logged and shown in a long toast. On success with a network up, saved user prefs are cleared
 * and a progress dialog starts the app login with the access token.
 */
package app.ui;

import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.support.UserSession;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;

public final class FacebookLoginCallback implements FacebookCallback<LoginResult> {

    public final DialogFragment owner;

    public FacebookLoginCallback(final DialogFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onError(final FacebookException error) {
        Log.e("FSignIn", "onError: ", error);
        Toast.makeText(FensaTorApplication.instance, "Facebook sign in failed: " + error.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onSuccess(final LoginResult result) {
        // With no network, only the toast is shown and the Facebook result is discarded; no login
        // starts.
        if (!FensaTorApplication.isNetworkConnected()) {
            Toast.makeText(FensaTorApplication.instance, R.string.no_internet_connexion, Toast.LENGTH_SHORT).show();
        }
        else {
            // Prefs are cleared before the progress dialog is created and startLogin runs, so the
            // login begins from empty prefs.
            UserSession.clearPrefs();
            final LoginFragment.LoginProgressDialog loginProgressDialog = new LoginFragment.LoginProgressDialog();
            loginProgressDialog.show(owner.getFragmentManager(), "logging_progress_fragment");
            // startLogin gets the Facebook access token string, null as its second argument and
            // the "android-facebook" label.
            loginProgressDialog.startLogin(result.getAccessToken().getToken(), null, "android-facebook");
        }
    }
}
