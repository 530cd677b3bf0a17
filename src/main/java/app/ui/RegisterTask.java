package app.ui;

import android.os.AsyncTask;

import fensator.library.application.FensaTorApplication;

import java.lang.ref.WeakReference;

import net.ixrivan.vetanatomy.R;

import com.ixrivan.imaioswebandroid.utils.ResponseResult;

import app.analytics.Analytics;

import app.content.ContentFetcher;

import app.network.NetworkException;

import app.support.UserSession;

/**
 * Registers an account off the main thread. The result is always a ResponseResult, either from
 * ContentFetcher or a failed one built here.
 */
public final class RegisterTask extends AsyncTask {

    /**
     * The dialog is held weakly so that this task does not keep it alive once it is gone.
     */
    public WeakReference callbackRef = null;

    public RegisterTask(LoginFragment.RegisterProgressDialog callback) {
        this.callbackRef = new WeakReference(callback);
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // params are four strings in the callers' order: user name, email, password, store
        // receipt (null when there is none). The user name goes as the first name.
        String[] strings = (String[]) params;
        String firstName = strings[0];
        String lastName = null;
        String email = strings[1];
        String password = strings[2];
        try {
            ResponseResult result = ContentFetcher.register(firstName, lastName, email, password);
            if (result.success) {
                // The new account is signed in: its answer becomes the saved session
                // (applyLoginResponse throws when the server's signature does not verify).
                UserSession session = UserSession.getCurrent();
                session.applyLoginResponse(email, password, result.source);
                session.save();
            }
            return result;
        }
        catch (NetworkException exception) {
            ResponseResult result = new ResponseResult();
            result.success = false;
            result.error = exception;
            result.body = exception.code;
            return result;
        }
        catch (Exception exception) {
            // Any exception becomes a failed result with a generic message, so onPostExecute still
            // gets a ResponseResult.
            ResponseResult result = new ResponseResult();
            result.success = false;
            result.body = FensaTorApplication.instance.getString(R.string.unknown_error);

            Analytics.reportError(exception, "Register error", false, "None", -1);

            return result;
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        ResponseResult response = (ResponseResult)result;

        LoginFragment.RegisterProgressDialog callback = (LoginFragment.RegisterProgressDialog)this.callbackRef.get();
        // The dialog may have been collected by now. In that case the result is dropped.
        if (callback != null) {
            callback.showResult(response);
        }
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
    }
}
