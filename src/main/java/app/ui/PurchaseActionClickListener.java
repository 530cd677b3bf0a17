/*
 * Handles the restore dialog's buttons by action code; every code first calls notifyRestored on
 * the dialog.
 */
package app.ui;

import android.view.View;

import fensator.library.application.FensaTorApplication;

public final class PurchaseActionClickListener implements View.OnClickListener {
    public final RestoreProgressDialog owner;
    public final int action;

    public PurchaseActionClickListener(RestoreProgressDialog restoreProgressDialog, int i) {
        this.action = i;
        this.owner = restoreProgressDialog;
    }

    @Override
    public void onClick(View view) {
        switch (this.action) {
            case 0:
                this.owner.notifyRestored();
                return;
            case 1:
                this.owner.notifyRestored();
                return;
            // Any action other than 0 and 1 also sends a support email containing the failure
            // body, but only when a result exists and was unsuccessful; a null or successful
            // result sends nothing.
            default:
                this.owner.notifyRestored();
                if (this.owner.result != null && !this.owner.result.success) {
                    FensaTorApplication.instance.sendSupportEmail(this.owner.getActivity(), this.owner.result.body, "Restore purchase");
                }
                return;
        }
    }
}
