/*
 * Shows a progress dialog with the logout message while a Google sign-in client signs out. The
 * sign-out starts in onCreate, and the fragment keeps its instance across configuration changes,
 * so the same pending task stays with it. However the task ends, the matching listener, a
 * CompletionFlagListener built around this fragment, runs on the main thread. When the Play
 * services check fails, no task starts and playServicesMissing is set instead.
 */
package app.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import fensator.library.application.FensaTorApplication;

import java.util.concurrent.Executor;

import net.ixrivan.vetanatomy.R;

public class LogoutDialogFragment extends AppCompatDialogFragment {
    /**
     * Set in onCreate only on the path where no sign-out task was started. Otherwise it stays
     * false.
     */
    public boolean playServicesMissing = false;

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.logout);
        builder.setView(R.layout.simple_progress_dialog);
        // Both the builder and the fragment are made non-cancelable, so neither the back button
        // nor a touch outside closes the dialog while sign-out runs.
        builder.setCancelable(false);
        setCancelable(false);
        return builder.create();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // Retaining is requested before super.onCreate, so the instance that holds the sign-out
        // task survives activity recreation.
        setRetainInstance(true);
        super.onCreate(bundle);
        GoogleApiAvailability checker = GoogleApiAvailability.getInstance();
        // Sign-out is tried only when the availability check returns SUCCESS and the fragment is
        // attached.
        if (checker.isGooglePlayServicesAvailable(FensaTorApplication.instance, GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE) == ConnectionResult.SUCCESS && getContext() != null) {
            // The client is built from the default sign-in options, with email and profile also
            // requested.
            GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
            builder.requestEmail();
            builder.requestProfile();
            Task task = GoogleSignIn.getClient(getContext(), builder.build()).signOut();
            CompletionFlagListener completionFlagListener = new CompletionFlagListener(this);
            Executor asyncExecutor = TaskExecutors.MAIN_THREAD;
            // completion listener is queued on the task and run at once if it already finished
            task.addOnCompleteListener(asyncExecutor, completionFlagListener);
            // Success, failure and cancel each get their own listener instance, so a listener runs
            // whichever way the task ends.
            task.addOnSuccessListener(asyncExecutor, new CompletionFlagListener(this));
            task.addOnFailureListener(asyncExecutor, new CompletionFlagListener(this));
            task.addOnCanceledListener(asyncExecutor, new CompletionFlagListener(this));
            return;
        }
        playServicesMissing = true;
    }

    @Override
    public final void onDestroyView() {
        Dialog dialog = getDialog();
        // On a retained fragment the dialog is torn down with the view on a configuration change.
        // Clearing its dismiss message keeps that teardown from dismissing the fragment itself.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
