/*
 * Signs a user in on a background thread and hands the outcome to a login progress dialog.
 * doInBackground authenticates, stores the session on success, and folds any exception into a
 * failed ResponseResult before logging analytics. onPostExecute delivers that result on the main
 * thread.
 */
package app.ui;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import com.ixrivan.imaioswebandroid.utils.ResponseResult;

import fensator.library.application.FensaTorApplication;

import java.lang.ref.WeakReference;

import net.ixrivan.vetanatomy.R;

import app.analytics.Analytics;
import app.content.ContentFetcher;
import app.network.NetworkException;
import app.support.UserSession;

public final class LoginTask extends AsyncTask {
    /**
     * Held weakly so the task does not keep the dialog alive. The referent must be a
     * LoginFragment.LoginProgressDialog, since onPostExecute casts to that type.
     */
    public WeakReference fragmentRef = null;

    public LoginTask(DialogFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // params is a String array ordered user, password, auth method, token; a null auth method
        // means an account login.
        String user = (String) ((String[]) params)[0];
        String pass = (String) ((String[]) params)[1];
        String auth = (String) ((String[]) params)[2];
        String token = (String) ((String[]) params)[3];

        ResponseResult result = null;
        try {
            if(null != auth) {
                // In mode 2 the auth method takes the place the user name has in mode 1, and the
                // user name takes the password's place.
                result = ContentFetcher.authenticate(2, auth, user, token);
            }
            else {
                result = ContentFetcher.authenticate(1, user, pass, token);
            }
            if(result.success) {
                // The signed-in answer becomes the saved session. applyLoginResponse checks the
                // server's signature and throws when it does not verify.
                UserSession session = UserSession.getCurrent();
                session.applyLoginResponse(user, pass, result.source);
                session.save();
            }
        }
        catch(NetworkException ex) {
            // Network failures keep the exception and put its code in body.
            result = new ResponseResult();
            result.success = false;
            result.error = ex;
            result.body = ex.code;
        }
        catch(Exception ex) {
            result = new ResponseResult();
            result.success = false;
            // Any other exception sets only success and a localised body.
            result.body = FensaTorApplication.instance.getString(R.string.unknown_error);
            Analytics.logException(ex, "Login error", false, "None", -1);
        }

        if(!result.success) {
            Analytics.logError(result.error, "None", -1);
        }
        Analytics.setUser(UserSession.getCurrent());

        if(auth == null) {
            // Set before the switch, since switching on a null String throws.
            auth = "Ixrivan";
        }
        Bundle bundle = new Bundle();
        // Maps the auth method to the event label: the two named methods give Facebook and Google,
        // and anything else gives Ixrivan. The event is logged whether or not the login succeeded.
        switch(auth) {
            case "android-facebook":
                bundle.putString("method", "Facebook");
                break;
            case "android-google":
                bundle.putString("method", "Google");
                break;
            default:
                bundle.putString("method", "Ixrivan");
        }
        FirebaseAnalytics fba = FirebaseAnalytics.getInstance(FensaTorApplication.instance);
        fba.logEvent("user_login", bundle);

        return result;
    }

    @Override
    public final void onPostExecute(Object result) {
        ResponseResult res = (ResponseResult)result;
        if(fragmentRef.get() != null) {
            ((LoginFragment.LoginProgressDialog) fragmentRef.get()).showResult(res);
        }
    }
}
