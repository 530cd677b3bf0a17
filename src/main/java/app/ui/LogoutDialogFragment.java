package app.ui;

import android.app.Dialog;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import fensator.library.application.FensaTorApplication;

import java.util.concurrent.Executor;

import net.ixrivan.vetanatomy.R;

import playservices.PlayServicesChecker;

import playservices.PlayServicesVersion;

import signin.SignInClient;

import signin.SignInOptionsBuilder;

import tasks.CompleteListener;

import tasks.CompleteListenerEntry;

import tasks.MainThreadExecutor;

import tasks.TaskImpl;

import tasks.TaskThreads;

/**
 * A non-cancelable progress dialog that stays up while the Google account is signed out.
 */
public class LogoutDialogFragment extends androidx.appcompat.app.o0_2 {
    public boolean playServicesMissing = false;

    @Override
    public final Dialog q(Bundle bundle) {
        SubscriptionHandler subscriptionHandler = new SubscriptionHandler(getContext());
        subscriptionHandler.setMessageRes(R.string.logout);
        ((androidx.appcompat.app.i_2) subscriptionHandler.target).r = null;
        ((androidx.appcompat.app.i_2) subscriptionHandler.target).q = R.layout.simple_progress_dialog;
        // Not cancelable, so the user can't dismiss it before sign-out reports back.
        subscriptionHandler.setCancelable(false);
        s(false);
        return subscriptionHandler.createDialog();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // The instance is retained so the listeners attached to the sign-out task keep pointing at
        // this same fragment across configuration changes.
        setRetainInstance(true);
        super.onCreate(bundle);
        PlayServicesChecker checker = PlayServicesChecker.instance;
        FensaTorApplication fensaTorApplication = FensaTorApplication.instance;
        // Sign-out is tried only when the availability check returns 0 and the fragment is
        // attached.
        if (checker.checkAvailability(PlayServicesVersion.versionCode, fensaTorApplication) == 0 && getContext() != null) {
            SignInOptionsBuilder builder = new SignInOptionsBuilder(GoogleSignInOptions.B);
            builder.addDefaultScopes();
            builder.scopes.add(GoogleSignInOptions.C);
            TaskImpl task = new SignInClient(getContext(), builder.build()).signOut();
            CompletionFlagListener completionFlagListener = new CompletionFlagListener(this);
            MainThreadExecutor asyncExecutor = TaskThreads.main;
            // completion listener is queued on the task and run at once if it already finished
            task.listenerQueue.add(new CompleteListenerEntry((Executor) asyncExecutor, (CompleteListener) completionFlagListener));
            task.flushIfComplete();
            // Success, failure and cancel each get their own listener as well, all run on the main
            // thread.
            task.addSuccessListener(asyncExecutor, new CompletionFlagListener(this));
            task.addFailureListener(asyncExecutor, new CompletionFlagListener(this));
            task.addCanceledListener(asyncExecutor, new CompletionFlagListener(this));
            return;
        }
        // Set when services are unavailable or there is no context. No sign-out task is started
        // then.
        playServicesMissing = true;
    }

    @Override
    public final void onDestroyView() {
        Dialog dialog = B;
        // Clearing the dismiss message stops the dialog teardown from reporting a dismiss, so a
        // retained fragment outlives its view being rebuilt.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
