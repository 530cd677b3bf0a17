/*
 * Shows or dismisses a CappingAlertFragment when a local CAPPING_RECEIVER_BROADCAST arrives,
 * depending on its block extra. registerForScreens hooks the app's activity lifecycle once.
 * ScreenCallbacks then creates one receiver per resumed FragmentActivity, using that screen's
 * fragment manager and no container, registers it with LocalBroadcastManager, and unregisters and
 * drops it on pause, so only the screen in front reacts. A receiver built directly can also carry
 * a container view that is shown and hidden along with the dialog.
 */
package fensator.library.web;

import app.ui.CappingAlertFragment;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

public class CappingReceiver extends BroadcastReceiver {

    /**
     * The dialog is shown in this manager and looked up in it by tag, so this decides which screen
     * the alert belongs to.
     */
    public final FragmentManager fragmentManager;
    /**
     * Optional view made visible with the alert and hidden on dismiss; it may be null, as it is
     * for receivers made by ScreenCallbacks.
     */
    public final FrameLayout container;

    public CappingReceiver(FragmentManager fragmentManager, FrameLayout container) {
        this.fragmentManager = fragmentManager;
        this.container = container;
    }

    /** The application whose screens get a receiver (registerForScreens runs once for it). */
    public static Application registeredApplication;

    /**
     * Registers a receiver of CAPPING_RECEIVER_BROADCAST on each of the app's screens (a
     * FragmentActivity) while it is in front: from its onResume to its onPause.
     */
    public static void registerForScreens(Context context) {
        Application application = (Application) context.getApplicationContext();
        // Comparing by identity with the stored application turns repeat calls, such as one per
        // CappingService.enqueue, into no-ops, so each screen gets one receiver and not one per
        // call.
        if (application == registeredApplication) {
            return;
        }
        registeredApplication = application;
        application.registerActivityLifecycleCallbacks(new ScreenCallbacks());
    }

    public static final class ScreenCallbacks implements Application.ActivityLifecycleCallbacks {
        /**
         * Keyed by activity; removing entries on pause stops the map from keeping screens that are
         * no longer in front.
         */
        public final Map<Activity, CappingReceiver> receivers = new HashMap<>();

        @Override
        public void onActivityResumed(Activity activity) {
            // containsKey blocks a second registration if a resume arrives again without a pause
            // in between; other activities are skipped because the dialog needs a support fragment
            // manager.
            if (activity instanceof FragmentActivity && !receivers.containsKey(activity)) {
                CappingReceiver receiver = new CappingReceiver(((FragmentActivity) activity).getSupportFragmentManager(), null);
                receivers.put(activity, receiver);
                LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter("CAPPING_RECEIVER_BROADCAST"));
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // remove returns null for screens that were never registered, such as plain
            // Activities, so those are left alone.
            CappingReceiver receiver = receivers.remove(activity);
            if (receiver != null) {
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        Boolean success = intent.getBooleanExtra("success", false);
        Boolean block = intent.getBooleanExtra("block", false);
        String message = intent.getStringExtra("message");
        Boolean paused = intent.getBooleanExtra("pause", false);
        Boolean determined = intent.getBooleanExtra("determined", false);

        // Only block decides the outcome. The tag lookup means a repeated block=true doesn't add a
        // second alert once the first is attached, and block=false with no alert showing does
        // nothing.
        if (block) {
            if (fragmentManager.findFragmentByTag("CappingAlertFragment") == null) {
                if (container != null) {
                    container.setVisibility(View.VISIBLE);
                }
                final CappingAlertFragment cappingAlertFragment = new CappingAlertFragment(container);
                cappingAlertFragment.show(fragmentManager, "CappingAlertFragment");
            }
        } else {
            if (fragmentManager.findFragmentByTag("CappingAlertFragment") != null) {
                if (container != null) {
                    container.setVisibility(View.GONE);
                }
                ((AppCompatDialogFragment) fragmentManager.findFragmentByTag("CappingAlertFragment")).dismiss();
            }
        }
    }
}
