/*
 * Offers a subscription when the user picks premium content. showIfNeeded does nothing while a
 * fragment tagged "PContentAlertFragment" exists, starts the viewer directly when the bundle's
 * module id is cached in AnalyticsRegistry, and otherwise shows a new alert carrying the bundle
 * and the analytics source. The dialog always has a subscribe button, plus try-now when a module
 * bundle is present or skip when it is not, each wired to a SourceDialogClickListener with code 0,
 * 2 or 1. launchViewer starts ViewerActivity with the bundle and logs the open.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.analytics.Analytics;

import app.anatomy.core.AnalyticsRegistry;

import fensator.library.activities.ViewerActivity;

import net.ixrivan.vetanatomy.R;

public class PremiumAlertFragment extends AppCompatDialogFragment {
    public Bundle moduleBundle = null;

    public PremiumAlertFragment() {}

    public static void showIfNeeded(Context context,
                                    FragmentManager fragmentManager,
                                    Bundle bundle,
                                    String analyticsSource) {
        // show() always adds under this tag, so the lookup keeps a second alert from stacking
        // while one is attached.
        Fragment cachedFragment = fragmentManager.findFragmentByTag("PContentAlertFragment");
        if (cachedFragment == null) {
            if (bundle != null) {
                // The default of -1 makes a bundle without a module id fail the check and fall
                // through to the alert.
                int moduleId = bundle.getInt("module_id", -1);
                // Modules the user can already open skip the alert
                if (moduleId >= 0 && AnalyticsRegistry.isCached(moduleId)) {
                    launchViewer(context, bundle);
                    return;
                }
            }

            PremiumAlertFragment fragment2 = new PremiumAlertFragment();
            // The bundle is kept in a field rather than the arguments, so it survives
            // configuration changes only because the instance is retained.
            fragment2.moduleBundle = bundle;
            Bundle initArgs = new Bundle();
            initArgs.putString("analyticsSource", analyticsSource);
            fragment2.setArguments(initArgs);
            fragment2.show(fragmentManager, "PContentAlertFragment");
        }
    }

    public static void launchViewer(Context context, Bundle bundle) {
        // A null bundle starts nothing and logs nothing.
        if (bundle != null) {
            Intent intent = new Intent(context, ViewerActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
            String moduleCode = bundle.getString("module_code");
            int moduleId = bundle.getInt("module_id", -1);
            // Logs the open with "premium module alert" as its source, and -1 when the bundle has
            // no module id.
            Analytics.logModuleOpened(moduleId, moduleCode, "premium module alert");
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRetainInstance(true);
    }

    public void onDestroyView() {
        Dialog current = this.getDialog();
        // Clearing the dismiss message keeps the retained dialog from being dismissed when its
        // view is torn down on a configuration change.
        if (current != null && this.getRetainInstance()) {
            current.setDismissMessage(null);
        }

        super.onDestroyView();
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = this.getActivity();
        app.ui.SubscriptionHandler builder = new app.ui.SubscriptionHandler(context);
        boolean cancelable = true;
        builder.setCancelable(cancelable);
        String subscribeText = this.getString(R.string.subscribe);
        app.ui.SourceDialogClickListener subscribeClickListener = new app.ui.SourceDialogClickListener(this, 0);
        // The subscribe button is set directly on the AlertDialog.Builder the handler wraps, while
        // the other calls go through the handler.
        androidx.appcompat.app.AlertDialog.Builder alertBuilderInner = (androidx.appcompat.app.AlertDialog.Builder) builder.target;
        alertBuilderInner.setPositiveButton(subscribeText, subscribeClickListener);
        Bundle bundle = this.moduleBundle;
        int messageTitle;
        // Without a module bundle the alert is generic and offers skip; with one it adds a message
        // and offers try-now.
        if (bundle == null) {
            builder.setTitle(String.format(this.getString(R.string.alert_premium_message), this.getString(R.string.app_name)));
            messageTitle = R.string.skip;
            app.ui.SourceDialogClickListener skipClickListener = new app.ui.SourceDialogClickListener(this, 1);
            builder.setNegativeButton(messageTitle, skipClickListener);
        } else {
            builder.setMessage(R.string.alert_premium_content_title);
            builder.setTitle(String.format(this.getString(R.string.alert_premium_message), this.getString(R.string.app_name)));
            int tryText = R.string.try_now;
            app.ui.SourceDialogClickListener tryClickListener = new app.ui.SourceDialogClickListener(this, 2);
            builder.setNegativeButton(tryText, tryClickListener);
        }

        return builder.createDialog();
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // The tag argument is ignored: the fragment is always added as "PContentAlertFragment",
        // which keeps showIfNeeded's lookup valid.
        boolean leaveOpen = false;
        try {
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            int viewContainer = 0;
            int transit = 1;
            // Container id 0 adds the fragment without placing its view in a layout, so it appears
            // only as its dialog.
            transaction.add(viewContainer, this, "PContentAlertFragment");
            transaction.commit();
        } catch (IllegalStateException exception) {
            // commit() throws IllegalStateException once the host has saved its state; the failure
            // is logged and no alert is shown.
            Analytics.logException("PContentAlertFragment FAILED", exception);
        }

    }
}
