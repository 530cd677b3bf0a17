/*
 * Handles the viewer's switches, where kind chooses the setting a checked change applies to:
 * practice mode, display mode, partial labels, labels or cross reference display. Any other kind
 * sets inverted scrolling. Each branch updates the activity or a stored preference, and some also
 * log analytics. A display mode change also restarts image preloading, using the same memory check
 * as the language spinner.
 */
package app.viewer2;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.google.firebase.analytics.FirebaseAnalytics;

import fensator.library.activities.ViewerActivity;
import fensator.library.application.FensaTorApplication;

import app.analytics.Analytics;

public final class ViewerToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final ViewerActivity activity;

    public ViewerToggleListener(ViewerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int kind = this.kind;
        ViewerActivity activity = this.activity;
        switch (kind) {
            // Any kind not listed, including values above 4, stores inverted scrolling.
            default: FensaTorApplication.setInvertedScroll(isChecked); break;
            case 1:
                ViewerActivity.invalidateImages(activity, true);
                if (isChecked) {
                    activity.setDisplayMode(1);
                } else {
                    activity.setDisplayMode(2);
                }
                ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(mi);
                // Floor division means that below 6 × 2^30 bytes of total memory, no preload
                // starts.
                long mbMemoryGb = (mi.totalMem / 1024) / 1024 / 1024;
                // Preloading only runs on devices with at least 6 GB of memory
                if (mbMemoryGb >= 6) {
                    if (activity.preloadTask != null && activity.preloadTask.getStatus() == AsyncTask.Status.RUNNING) {
                        activity.preloadTask.cancel(true);
                    }
                    activity.preloadTask = new ModuleItem(activity);
                    activity.preloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[0]);
                }
                break;
            case 2: {
                if (isChecked) {
                    activity.showPartialLabels(null);
                    // isPressed is only true for a change the user makes by touch, so setting the
                    // switch from code is not logged.
                    if (buttonView.isPressed()) {
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(FensaTorApplication.instance);
                        Bundle params = new Bundle();
                        params.putString("source", "viewer menu");
                        mFirebaseAnalytics.logEvent("partial_labeling_used", params);
                    }
                } else {
                    activity.hidePartialLabels();
                }
                break;
            }
            case 3:
                // The label close button calls the same method with false and true; here the
                // second argument is false.
                activity.toggleLabels(isChecked, false);
                break;
            case 0: {
                if (buttonView.isPressed() && isChecked) {
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(FensaTorApplication.instance);
                    mFirebaseAnalytics.logEvent("practice_mode_started", null);
                }

                // Turning practice mode off clears the collected answers. In both directions the
                // start position moves to the current position and the labels reset, so a new run
                // starts from here.
                activity.practiceMode = isChecked;
                if (!isChecked) {
                    activity.practiceAnswers.clear();
                }
                activity.needsRefresh = true;
                activity.practiceStartPosition = activity.currentPosition;
                activity.resetLabels();
                // The search view is collapsed before the refresh, so an open search does not
                // carry over into the new mode.
                MenuItem searchItem = activity.searchMenuItem;
                if (searchItem != null) {
                    searchItem.collapseActionView();
                }
                activity.refreshViewer();
                break;
            }
            case 4:
                // The pending flag is cleared whatever the new state, and updateCrossReference
                // runs in both branches before the panel's visibility is set.
                activity.crossReferencePending = false;
                FensaTorApplication.setDisplayCrossReference(isChecked);
                FirebaseAnalytics.getInstance(FensaTorApplication.instance);
                if (isChecked) {
                    activity.updateCrossReference();
                    activity.crossRefLayout.setVisibility(View.VISIBLE);
                    Analytics.logSetting("viewer_cross_ref", "visible");
                } else {
                    activity.updateCrossReference();
                    activity.crossRefLayout.setVisibility(View.GONE);
                    Analytics.logSetting("viewer_cross_ref", "hidden");
                }
        }
    }
}
