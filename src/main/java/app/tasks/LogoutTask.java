package app.tasks;

import android.os.AsyncTask;
import android.os.SystemClock;

import androidx.fragment.app.FragmentActivity;

import app.support.AuthAction;
import app.support.ResultCallback2;
import app.support.UserSession;
import app.ui.LogoutDialogFragment;

import java.lang.ref.WeakReference;

/**
 * Logs out off the main thread (the session, the user tables, saved credentials and the Facebook
 * token), waits for the Google sign-out that LogoutDialogFragment started to report back
 * (playServicesMissing), then dismisses the dialog and tells the activity (ACTION_LOGOUT).
 */
public final class LogoutTask extends AsyncTask<Void, Void, Void> {
    /** How long the Google sign-out is waited for at most. */
    public static final long SIGN_OUT_WAIT_MS = 5000L;

    public final WeakReference<LogoutDialogFragment> fragmentRef;

    public LogoutTask(LogoutDialogFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    protected Void doInBackground(Void... params) {
        UserSession.logout(true);
        long end = SystemClock.uptimeMillis() + SIGN_OUT_WAIT_MS;
        LogoutDialogFragment fragment = fragmentRef.get();
        while (fragment != null && !fragment.playServicesMissing && SystemClock.uptimeMillis() < end) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                break;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        LogoutDialogFragment fragment = fragmentRef.get();
        if (fragment == null) {
            return;
        }
        FragmentActivity activity = fragment.getActivity();
        if (fragment.getFragmentManager() != null) {
            fragment.dismissAllowingStateLoss();
        }
        if (activity instanceof ResultCallback2) {
            ((ResultCallback2) activity).onResult(AuthAction.ACTION_LOGOUT, UserSession.isGuest());
        }
    }
}
