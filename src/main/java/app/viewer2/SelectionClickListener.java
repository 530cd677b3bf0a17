/*
 * Handles clicks on structure select buttons and module list entries. Kind 0 and the default kind
 * flip a structure's stored selection in the database, push the new state to the viewer and
 * relabel the button. After that, kind 0 closes the options popup, while the card kind refreshes
 * on phones. Kind 1 builds launch arguments for a module and then either opens the viewer or shows
 * the premium alert, depending on the user's access.
 */
package app.viewer2;

import app.ui.ModuleListAdapter;
import app.ui.PremiumAlertFragment;
import app.ui.StructureCardFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.support.BundleFactory;
import app.support.UserSession;

import unnamed.AccessLevel;

import fensator.library.activities.ViewerActivity;
import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;

import app.analytics.Analytics;

import helpers.FilterToggle;

/**
 * Kind sets the owner and payload: 0 is ViewerActivity with a TextView, 1 is ModuleListAdapter
 * with a String, any other is StructureCardFragment with a TextView. A mismatch fails with
 * ClassCastException.
 */
public final class SelectionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    /**
     * For the toggling kinds this is the filter position. For kind 1 the same int goes to the
     * bundle builder, the access check and the opened-module log.
     */
    public final int position;
    public final Object payload;

    public SelectionClickListener(Object owner, int position, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.position = position;
        this.payload = payload;
    }

    @Override public final void onClick(View view) {
        int kind = this.kind;
        Object payload = this.payload;
        int position = this.position;
        Object owner = this.owner;
        switch (kind) {
            case 0:
                // Toggles the stored selection of filter position in the module and returns the
                // new state.
                boolean selected = FilterToggle.toggleStructureSelection(FensaTorApplication.getDatabase(), ((ViewerActivity) owner).moduleId, position);
                ((ViewerActivity) owner).updateStructureSelection(position, selected);
                // A selected filter offers to deselect it, as the popup and the card show it.
                if (selected) {
                    ((TextView) payload).setText(FensaTorApplication.instance.getString(R.string.deselect));
                } else {
                    ((TextView) payload).setText(FensaTorApplication.instance.getString(R.string.select));
                }
                ((ViewerActivity) owner).optionPopup.dismiss();
                break;
            case 1:
                // The bundle is built before the access check because both outcomes need it: the
                // viewer intent carries it as extras, and the alert receives it.
                Bundle bundle = BundleFactory.createRangeArgsFromDb(position, (String) payload);
                // Only the ordinal of resolveAction's result is used. Ordinals 1 and 2 open the
                // module, and any other value, including 0, leads to the premium alert.
                int purchaseState = AccessLevel.ordinal(UserSession.resolveAction(UserSession.getCurrent(), position));
                if (purchaseState == 1 || purchaseState == 2) {
                    ModuleListAdapter adapter = (ModuleListAdapter) owner;
                    // The adapter's holder must be a FragmentActivity, because it serves as the
                    // intent's context and starts the viewer.
                    Intent intent = new Intent((FragmentActivity) adapter.holder, ViewerActivity.class);
                    intent.putExtras(bundle);
                    ((FragmentActivity) adapter.holder).startActivity(intent);
                    // The log entry is written only after the viewer starts, with the source
                    // tagged as the modules list.
                    Analytics.logModuleOpened(position, (String) payload, "modules list");
                } else {
                    PremiumAlertFragment.showIfNeeded(
                            (FragmentActivity) ((ModuleListAdapter) owner).holder,
                            ((FragmentActivity) ((ModuleListAdapter) owner).holder).getSupportFragmentManager(),
                            bundle,
                            "premium module selection");
                }
                break;
            default:
                // This is the same toggle as kind 0, but the module id comes from the card
                // fragment. The fragment's host activity must be a ViewerActivity.
                boolean selected2 = FilterToggle.toggleStructureSelection(FensaTorApplication.getDatabase(), ((StructureCardFragment) owner).moduleId, position);
                ((ViewerActivity) ((StructureCardFragment) owner).getActivity()).updateStructureSelection(position, selected2);
                // A selected filter offers to deselect it, as the popup and the card show it.
                if (selected2) {
                    ((TextView) payload).setText(FensaTorApplication.instance.getString(R.string.deselect));
                } else {
                    ((TextView) payload).setText(FensaTorApplication.instance.getString(R.string.select));
                }
                // Only phones call structureCallback.onRefresh after the toggle; on tablets that
                // refresh is skipped.
                boolean isTablet = ((StructureCardFragment) owner).getResources().getBoolean(R.bool.is_tablet);
                if (!isTablet) {
                    ((StructureCardFragment) owner).structureCallback.onRefresh();
                }
        }
    }
}
