package fensator.library.web;

import app.ui.CappingAlertFragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Shows CappingAlertFragment while a broadcast carries "block" true, and removes it when one does
 * not. Only "block" decides what happens.
 */
public class CappingReceiver extends BroadcastReceiver {

    public final FragmentManager fragmentManager;
    public final FrameLayout container;

    public CappingReceiver(FragmentManager fragmentManager, FrameLayout container) {
        this.fragmentManager = fragmentManager;
        this.container = container;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        Boolean success = intent.getBooleanExtra("success", false);
        Boolean block = intent.getBooleanExtra("block", false);
        String message = intent.getStringExtra("message");
        Boolean paused = intent.getBooleanExtra("pause", false);
        Boolean determined = intent.getBooleanExtra("determined", false);

        if (block) {
            // The tag lookup keeps repeated block broadcasts from stacking a second alert.
            if (fragmentManager.findFragmentByTag("CappingAlertFragment") == null) {
                // The container is optional; the alert is still shown when it is null.
                if (container != null) {
                    container.setVisibility(View.VISIBLE);
                }
                final CappingAlertFragment cappingAlertFragment = new CappingAlertFragment(container);
                cappingAlertFragment.show(fragmentManager, "CappingAlertFragment");
            }
        } else {
            // Removal only happens if an alert with that tag is present, so unblock broadcasts
            // with nothing shown do nothing.
            if (fragmentManager.findFragmentByTag("CappingAlertFragment") != null) {
                if (container != null) {
                    container.setVisibility(View.GONE);
                }
                ((AppCompatDialogFragment) fragmentManager.findFragmentByTag("CappingAlertFragment")).dismiss();
            }
        }
    }
}
