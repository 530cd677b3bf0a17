/*
 * Reacts to dialog button events for a LoaderFragment. The action it takes depends on whether the
 * button was positive or negative and on the tag of the dialog the fragment currently holds. A
 * positive press on the stop-download dialog clears the shared download states, stops the download
 * executor and empties its progress list. A positive press on the Wi-Fi dialog logs the
 * confirm-data setting as false. A negative press on the Wi-Fi dialog logs that setting as true,
 * queues the fragment's module items and slides in the activity's mobile-data view. All of these
 * paths dismiss the held dialog.
 */
package app.ui;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;

import app.dialog.DialogAction;
import app.download.DownloadState;
import app.analytics.Analytics;
import app.viewer.ViewAction;
import fensator.library.activities.ModulesActivity;
import fensator.library.application.FensaTorApplication;
import fensator.library.views.SwipeDismissConstraintLayout;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

import net.ixrivan.vetanatomy.R;

/**
 * Handles dialog button events for LoaderFragment. The action taken depends on the tag of the
 * dialog held in frag.dialog.
 */
public final class DownloadDialogObserver implements Observer {

    public final LoaderFragment dialogHost;

    public DownloadDialogObserver(LoaderFragment dialogHost) {
        this.dialogHost = dialogHost;
    }

    @Override
    public final void onChanged(Object obj) {
        // The observed value is cast straight to DialogAction, so a value of any other type throws
        // ClassCastException here.
        DialogAction action = (DialogAction) obj;
        DialogAction positive = DialogAction.POSITIVE_ACTION;
        ViewAction confirmData = ViewAction.CONFIRM_DATA;
        LoaderFragment frag = dialogHost;

        if (action == positive) {
            DialogFragment activeDialog = frag.dialog;
            if (activeDialog != null && activeDialog.getTag() != null
                    && frag.dialog.getTag().equals("DIALOG_STOP_DOWNLOAD")) {

                // A fragment without its own DownloadState takes the static
                // DownloadState.instance, which is created first if it is absent, so fragments end
                // up sharing one download state.
                if (frag.downloadState == null) {
                    if (DownloadState.instance == null) {
                        DownloadState.instance = new DownloadState();
                    }
                    frag.downloadState = DownloadState.instance;
                }
                if (frag.downloadState != null) {
                    LoaderFragment.downloadStates.clear();
                    DownloadState dm = frag.downloadState;
                    // shutdownNow interrupts running tasks and drops queued ones. The progress
                    // list is cleared only when an executor exists, but the dialog is dismissed
                    // either way.
                    ExecutorService es = (ExecutorService) dm.executor;
                    if (es != null) {
                        es.shutdownNow();
                        ((List) dm.progressList).clear();
                    }
                    frag.dialog.dismiss();
                }

            } else if ((activeDialog = frag.dialog) != null && activeDialog.getTag() != null
                    && frag.dialog.getTag().equals("DIALOG_WIFI_DOWNLOAD")) {
                Analytics.logSetting(FensaTorApplication.instance.getString(confirmData.labelResId), String.valueOf(Boolean.FALSE));
                frag.dialog.dismiss();

            } else if (frag.dialog != null) {
                // On a positive press, any other tag, or no tag at all, only dismisses the dialog.
                frag.dialog.dismiss();
            }

        } else if (action == DialogAction.NEGATIVE_ACTION) {
            DialogFragment activeDialog = frag.dialog;
            if (activeDialog != null && activeDialog.getTag() != null
                    && frag.dialog.getTag().equals("DIALOG_WIFI_DOWNLOAD")) {

                List moduleItems = frag.moduleItems;
                // Downloads are queued only for a non-empty module list. With null or empty items
                // nothing is logged or queued, but the dialog is still dismissed below.
                if (moduleItems != null && moduleItems.size() > 0) {
                    Analytics.logSetting(FensaTorApplication.instance.getString(confirmData.labelResId), String.valueOf(Boolean.TRUE));
                    frag.queueDownloads(frag.moduleItems);

                    if (frag.getActivity() != null && frag.getActivity() instanceof ModulesActivity) {
                        ModulesActivity act = (ModulesActivity) frag.getActivity();
                        SwipeDismissConstraintLayout smdView = act.mobileDataDownloadView;
                        if (smdView != null) {
                            float viewHeight = act.getWindow().getDecorView().getHeight();
                            // The target Y is the decor view height plus the toast height
                            // dimension, which places the view just below the window. For example,
                            // 1920 px plus 150 px gives 2070, and the view is animated from there
                            // over 500 ms.
                            float viewToY = act.getResources()
                                    .getDimension(R.dimen.allow_mobile_data_toast_height) + viewHeight;
                            smdView.makeViewAppearFromY(viewToY, 500L);
                        }
                    }
                }
            }
            // This runs for every negative press, whatever the tag, so the dialog always closes.
            activeDialog = frag.dialog;
            if (activeDialog != null) {
                activeDialog.dismiss();
            }

        } else {
            // Any other action only checks that the fragment is non-null and changes nothing.
            Objects.requireNonNull(frag);
        }
    }
}
