/*
 * Decides, behind a progress dialog, whether module data must be checked before moving on to the
 * modules screen. With a network connection and the database reporting that modules should be
 * checked, a BackgroundTask runs on a new thread. Otherwise the activity goes straight to
 * ModulesActivity, carrying a no-internet message when offline. navigateToModules forwards this
 * activity's extras plus an optional result message and finishes. The nested
 * ProgressDialogFragment is a retained, non-cancelable progress dialog that starts indeterminate.
 */
package fensator.library.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import app.support.UserSession;

import app.viewer2.BackgroundTask;

import app.database.SqlCipherGateway;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;

public class DataActivity extends AbstractActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is recreated, the fragment manager has already restored the tagged
        // dialog, so no second dialog is shown and the work is not started again.
        if(getSupportFragmentManager().findFragmentByTag("DataProgressFragment") == null) {
            new app.ui.ProgressDialogFragment().show(getSupportFragmentManager(), "DataProgressFragment");
            if(FensaTorApplication.isNetworkConnected()) {
                UserSession userSession = UserSession.getCurrent();
                if(SqlCipherGateway.shouldCheckModules(FensaTorApplication.getDatabase(), userSession)) {
                    // The task receives this activity and the code 1, and runs off the UI thread.
                    new Thread(new BackgroundTask(this, 1)).start();
                } else {
                    navigateToModules(null);
                }
            } else {
                // Offline, the modules screen still opens, carrying the no-internet text as its
                // result message.
                navigateToModules(getString(R.string.no_internet_connexion));
            }
        }
    }

    public final void navigateToModules(String resultMessage) {
        final Intent intent = new Intent(this, ModulesActivity.class);
        // CLEAR_TOP removes any activities above an existing ModulesActivity in the task instead
        // of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            // All of this activity's extras are forwarded, so data from the launching intent
            // reaches ModulesActivity.
            intent.putExtras(intentExtras);
        }
        if (resultMessage != null) {
            // The key matches the one AbstractMenuActivity reads and turns into message 7.
            intent.putExtra(AbstractMenuActivity.class.getSimpleName() + "_resultMessage", resultMessage);
        }
        startActivity(intent);
        // Finishing keeps the back key from returning to this screen.
        finish();
    }

    public static class ProgressDialogFragment extends AppCompatDialogFragment {
        public static final int DEFAULT_FLAG = 0;
        public TextView progressAsFraction;
        public TextView progressAsPercentage;
        public LinearProgressIndicator progressBar;
        /**
         * Starts true, so a new dialog shows an indeterminate bar until setIndeterminate(false) is
         * called.
         */
        public boolean indeterminate = true;
        public TextView statusText;
        public RelativeLayout progressLayout;
        public LinearLayout buttonLayout;

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(STYLE_NO_TITLE, DEFAULT_FLAG);
            // A retained instance keeps its fields, including indeterminate, across configuration
            // changes.
            setRetainInstance(true);
        }

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Dialog dialog = getDialog();
            if (dialog != null && dialog.getWindow() != null) {
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
            View view = inflater.inflate(R.layout.dialog_progress_bar, container);
            statusText = (TextView) view.findViewById(R.id.statusText);
            progressLayout = (RelativeLayout) view.findViewById(R.id.progressLayout);
            progressBar = (LinearProgressIndicator) view.findViewById(R.id.progressBar);
            progressAsFraction = (TextView) view.findViewById(R.id.progressAsFraction);
            progressAsPercentage = (TextView) view.findViewById(R.id.progressAsPercentage);
            buttonLayout = (LinearLayout) view.findViewById(R.id.buttonLayout);
            progressLayout.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.GONE);
            statusText.setText(R.string.please_wait);
            statusText.setGravity(Gravity.LEFT);
            setIndeterminate(indeterminate);
            return view;
        }

        @Override
        public final void onDestroyView() {
            Dialog dialog = getDialog();
            if (dialog != null && getRetainInstance()) {
                // Clearing the dismiss message stops the dialog's teardown from dismissing this
                // retained fragment when only its view is being destroyed.
                dialog.setDismissMessage(null);
            }
            super.onDestroyView();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            // Both the dialog and the fragment are made non-cancelable, so neither back nor a
            // touch outside closes it.
            dialog.setCancelable(false);
            setCancelable(false);
            return dialog;
        }

        /**
         * Uses the views bound in onCreateView, so it can only be called after the view exists.
         * The fraction and percentage texts are shown only in determinate mode.
         */
        public final void setIndeterminate(boolean indeterminate) {
            this.indeterminate = indeterminate;
            if (this.indeterminate) {
                progressBar.setIndeterminate(true);
                progressAsFraction.setVisibility(View.GONE);
                progressAsPercentage.setVisibility(View.GONE);
            } else {
                progressBar.setIndeterminate(false);
                progressAsFraction.setVisibility(View.VISIBLE);
                progressAsPercentage.setVisibility(View.VISIBLE);
            }
        }
    }
}
