/*
 * Shows a non-cancelable progress dialog while a subscription purchase runs. show opens it only
 * inside ModulesActivity; from any other activity it stores the SKU in static fields and brings
 * that activity forward. onCreate creates a billing helper and hands it two purchase listeners
 * bound to this fragment. Status text goes through setStatus, which keeps it in pendingStatus and
 * updates the views on the UI thread, so text set before the view exists is applied by
 * onCreateView. notifySubscribed closes the dialog and reports the outcome to the host.
 */
package app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.support.AuthAction;
import app.support.BillingHelper;
import app.support.UserSession;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import fensator.library.activities.AbstractMenuActivity;
import fensator.library.activities.ModulesActivity;
import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;

public class SubscribeDialogFragment extends AppCompatDialogFragment {
    public TextView titleView;
    public TextView statusView;
    public LinearProgressIndicator progressBar;
    /**
     * Last status requested, kept until a view is available to show it.
     */
    public String pendingStatus = null;
    public RelativeLayout progressLayout;
    public LinearLayout buttonLayout;
    public Button cancelButton, okButton;
    public RelativeLayout reportLayout;
    /**
     * Shared across instances: set when show has to redirect to ModulesActivity, cleared when the
     * dialog is shown there.
     */
    public static boolean skuPending = false;
    public static String pendingSku = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so pendingStatus and the listeners' target stay
        // on the same instance.
        setRetainInstance(true);
        new BillingHelper(FensaTorApplication.instance, new PurchaseListener(this), new PurchaseListener(this));
    }

    /**
     * Only ModulesActivity hosts this dialog. Any other activity parks the SKU and brings
     * ModulesActivity forward with CLEAR_TOP|SINGLE_TOP, reusing an instance already in the task.
     */
    public static void show(FragmentActivity activity, String sku) {
        if (activity instanceof ModulesActivity) {
            skuPending = false;
            pendingSku = null;
            FragmentManager fm = (activity).getSupportFragmentManager();
            // The tag check stops a second dialog from being added while one exists.
            if (fm.findFragmentByTag("SUBSCRIBE_FRAGMENT_TAG") == null) {
                SubscribeDialogFragment sdf = new SubscribeDialogFragment();
                Bundle b = new Bundle();
                // The SKU travels in the arguments under SKU_ARG, so it is restored with the
                // fragment.
                b.putString("SKU_ARG", sku);
                sdf.setArguments(b);
                sdf.show(fm, "SUBSCRIBE_FRAGMENT_TAG");
            }
        } else {
            final Intent subscribeIntent = new Intent(activity, ModulesActivity.class);
            skuPending = true;
            pendingSku = sku;
            subscribeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(subscribeIntent);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.dialog_progress_bar,
                container);
        // The window is made transparent and untitled here, before the fragment's view becomes the
        // dialog's content.
        if (!(getDialog() == null) && (getDialog().getWindow() != null)) {
            getDialog().getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        titleView = result.findViewById(R.id.titleText);
        statusView = result.findViewById(R.id.statusText);
        progressLayout = result.findViewById(R.id.progressLayout);
        progressBar = result.findViewById(R.id.progressBar);
        buttonLayout = result.findViewById(R.id.buttonLayout);
        cancelButton = result.findViewById(R.id.cancelButton);
        okButton = result.findViewById(R.id.okButton);
        reportLayout = result.findViewById(R.id.reportRelativeLayout);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.subscribe_dialog_title);
        // Action codes for the shared click listener: 0 for cancel, 1 for ok, 2 for report.
        cancelButton.setOnClickListener(new SubscribeClickListener(this, 0));
        okButton.setOnClickListener(new SubscribeClickListener(this, 1));
        reportLayout.setOnClickListener(new SubscribeClickListener(this, 2));

        progressBar.setIndeterminate(true);
        // With no status yet, show the progress row with the please-wait text and hide the
        // buttons; otherwise replay the stored status.
        if(pendingStatus == null) {
            pendingStatus = null;
            if(statusView != null) {
                progressLayout.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.GONE);
                statusView.setText(R.string.please_wait);
            }
        } else {
            setStatus(pendingStatus);
        }
        return result;
    }

    @Override
    public void onDestroyView() {
        // For a retained instance, clearing the dismiss message stops the teardown of the dialog
        // with the view from dismissing the fragment.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog result = super.onCreateDialog(savedInstanceState);
        // Both dialog and fragment are non-cancelable, so back presses and outside touches do not
        // close it.
        result.setCancelable(false);
        setCancelable(false);
        return result;
    }

    public void showError(String message) {
        Log.e("Store", "Error: "+message);
        setStatus(message);
    }

    public void setStatus(String status) {
        pendingStatus = status;
        FragmentActivity a = getActivity();
        // Posted to the UI thread, so callers may be on any thread; while detached only
        // pendingStatus changes.
        if(a != null) a.runOnUiThread(new ViewUpdateTask(this, 5));
    }

    public void notifySubscribed() {
        dismiss();
        FragmentActivity a = getActivity();
        if(a != null) {
            // This cast requires the host to be ModulesActivity; any other host throws
            // ClassCastException.
            AbstractMenuActivity s = (AbstractMenuActivity)(ModulesActivity)a;
            // Reported as success only when the current session's computed action equals 3.
            boolean ok = UserSession.computeAction(UserSession.getCurrent()) == 3;
            s.onResult(AuthAction.ACTION_SUBSCRIBED, ok);
        }
    }
}
