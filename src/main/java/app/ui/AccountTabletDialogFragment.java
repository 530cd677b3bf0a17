/*
 * Shows the account panel as a dialog fragment. onCreateView inflates the container layout, makes
 * the dialog window transparent and title-less when a dialog exists, and adds one child
 * AccountFragment under a fixed tag. onAccountChanged finds that child by the same tag and asks it
 * to refresh, so the tag string must match in both places. When the view is torn down, the host
 * activity is asked to track its current tab.
 */
package app.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;

import fensator.library.activities.ModulesActivity;

import net.ixrivan.vetanatomy.R;

public class AccountTabletDialogFragment extends AppCompatDialogFragment {
    public static final int DEFAULT_REQUEST_CODE = 0;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.account_tablet_fragment, viewGroup,
            false);
        // A child AccountFragment is added only when none is present under its tag.
        AccountFragment accountFragment = new AccountFragment(null);
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Window.requestFeature only takes effect before the window's content is set, so the
            // no-title feature is requested while the view is still being built.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        // After a configuration change the fragment manager restores the saved child on its own,
        // so adding without this tag check would stack a second panel in the same container.
        if (getChildFragmentManager().findFragmentByTag("ACCOUNT_CONTAINER_FRAGMENT_TAG") == null) {
            getChildFragmentManager().beginTransaction().setReorderingAllowed(true).add(
                R.id.account_container_fragment, accountFragment, "ACCOUNT_CONTAINER_FRAGMENT_TAG").commit();
        }
        return view;
    }

    /**
     * After a login, registration or logout (MessageDispatchHandler) the panel shows the new
     * session's rows.
     */
    public final void onAccountChanged() {
        // Looks the child up by tag rather than keeping a reference, so a child restored by the
        // fragment manager is found too; the instanceof check also skips a missing child.
        Fragment child = getChildFragmentManager().findFragmentByTag("ACCOUNT_CONTAINER_FRAGMENT_TAG");
        if (child instanceof AccountFragment) {
            ((AccountFragment) child).updateAccountViews();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onDestroyView() {

        Dialog dialog = getDialog();

        // Clearing the dismiss message on a retained instance keeps the dialog from being
        // dismissed when its view is destroyed during a configuration change.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
        try {
            ModulesActivity activity = (ModulesActivity) getActivity();
            if (activity != null) {
                activity.trackCurrentTab();
            }
        } catch (Exception ignore) {
            // The host activity may not be a ModulesActivity.
        }
    }
}
