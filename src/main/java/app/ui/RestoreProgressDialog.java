/*
 * Non-cancelable progress dialog for restoring purchases. onCreate starts the check with
 * PlayStoreSetupListener, through a BillingHelper when the Play Store is installed and otherwise
 * through BillingHelper.checkSubscriptionStatus. A response given to applyResult that is empty or
 * NOT_IMPLEMENTED closes the dialog through notifyRestored. Any other response is stored and shown
 * in place of the progress bar. The cancel button, OK button and report link go to
 * PurchaseActionClickListener kinds 0, 1 and 2.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.support.BillingHelper;
import app.support.AuthAction;
import app.support.ResultCallback2;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import com.ixrivan.imaioswebandroid.utils.HttpStatusCategory;
import com.ixrivan.imaioswebandroid.utils.ResponseResult;

import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;

import android.text.Html;

public class RestoreProgressDialog extends AppCompatDialogFragment {
    public static final int DEFAULT_VALUE = 0;
    public TextView titleText;
    public TextView statusText;
    public RelativeLayout progressLayout;
    public RelativeLayout reportLayout;
    public LinearProgressIndicator progressBar;
    public LinearLayout buttonLayout;
    public Button cancelButton;
    public Button okButton;
    /**
     * Set only for a response that gets shown. onStart reads it to redraw after the view is
     * rebuilt, and notifyRestored reads it to report success or failure.
     */
    public ResponseResult result = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps result and the listeners holding this fragment across
        // configuration changes.
        setRetainInstance(true);
        if (FensaTorApplication.isPlayStoreInstalled()) {
            new BillingHelper(getContext(), new PlayStoreSetupListener(this), new PlayStoreSetupListener(this));
        } else {
            BillingHelper.checkSubscriptionStatus(new PlayStoreSetupListener(this));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if(dialog != null) {
            Window window = dialog.getWindow();
            if(window != null) {
                // A transparent window background leaves the layout's own background as the only
                // visible frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
        }
        View view = inflater.inflate(R.layout.dialog_progress_bar, container);
        statusText = view.findViewById(R.id.statusText);
        titleText = view.findViewById(R.id.titleText);
        progressLayout = view.findViewById(R.id.progressLayout);
        progressBar = view.findViewById(R.id.progressBar);
        buttonLayout = view.findViewById(R.id.buttonLayout);
        cancelButton = view.findViewById(R.id.cancelButton);
        okButton = view.findViewById(R.id.okButton);
        reportLayout = view.findViewById(R.id.reportRelativeLayout);
        cancelButton.setOnClickListener(new PurchaseActionClickListener(this, 0));
        okButton.setOnClickListener(new PurchaseActionClickListener(this, 1));
        reportLayout.setOnClickListener(new PurchaseActionClickListener(this, 2));
        // The dialog starts in the waiting state: an indeterminate bar, no buttons or report link,
        // and a please-wait text until showResult replaces them.
        progressBar.setIndeterminate(true);
        buttonLayout.setVisibility(View.GONE);
        reportLayout.setVisibility(View.GONE);
        statusText.setText(R.string.please_wait);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getString(R.string.restore_dialog_title));
        return view;
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // Without this, the retained dialog would be dismissed while its view is torn down during
        // a configuration change.
        if(dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Redraws a result that arrived while no view existed, or one that was shown before the
        // view was rebuilt; a stored result always passes the checks in applyResult.
        ResponseResult res = result;
        if(res != null) {
            applyResult(res);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Both the dialog and the fragment are made non-cancelable, so back presses and outside
        // touches do not close it.
        dialog.setCancelable(false);
        setCancelable(false);
        return dialog;
    }

    public void applyResult(ResponseResult responseResult) {
        // A response with neither body nor payload counts as nothing to show, the same as a null
        // response.
        if(responseResult == null || (responseResult.body == null && responseResult.payload == null)) {
            notifyRestored();
        } else if(responseResult.status == HttpStatusCategory.NOT_IMPLEMENTED) {
            notifyRestored();
        } else {
            result = responseResult;
            Activity activity = getActivity();
            if (activity != null) {
                // runOnUiThread runs at once on the UI thread and posts from any other thread.
                // Without an activity nothing is drawn, but result stays stored for onStart.
                activity.runOnUiThread(() -> showResult(responseResult));
            }
        }
    }

    /**
     * The result replaces the progress: its text, the OK button, and the report link when it
     * failed. Does nothing before the views exist; onStart applies the stored result again.
     */
    public void showResult(ResponseResult responseResult) {
        if (statusText != null) {
            progressLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
            reportLayout.setVisibility(responseResult.success ? View.GONE : View.VISIBLE);
            statusText.setText(Html.fromHtml(responseResult.body == null ? "" : responseResult.body, Html.FROM_HTML_MODE_LEGACY));
        }
    }

    /**
     * Dismisses before reporting, so the activity's callback runs with the dialog already on its
     * way out.
     */
    public void notifyRestored() {
        dismiss();
        FragmentActivity activity = getActivity();
        if(activity instanceof ResultCallback2) {
            ResponseResult res = result;
            // A missing result counts as success, as after an empty or NOT_IMPLEMENTED response;
            // only a stored result whose success is false reports failure.
            if(res != null && !res.success) {
                ((ResultCallback2)activity).onResult(AuthAction.ACTION_RESTORED, false);
            } else {
                ((ResultCallback2)activity).onResult(AuthAction.ACTION_RESTORED, true);
            }
        }
    }
}
