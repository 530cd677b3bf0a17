/*
 * Connects billing setup to the restore dialog. A successful setup starts a subscription status
 * check whose outcome comes back through the ResponseResult callback. A failed setup builds an
 * error result itself. Either way the dialog's applyResult receives the outcome.
 */
package app.ui;

import java.util.List;

import app.support.BillingHelper;
import app.support.ResultCallback;
import app.analytics.Analytics;
import app.anatomy.core.BillingResult;
import app.anatomy.core.BillingSetupListener;
import app.anatomy.core.ResultListener;
import com.ixrivan.imaioswebandroid.utils.ResponseResult;

/**
 * Billing setup callback for the restore dialog. Only the two onResult methods do any work.
 */
public final class PlayStoreSetupListener implements ResultListener, BillingSetupListener, ResultCallback {
    public final RestoreProgressDialog owner;

    @Override // app.anatomy.core.ResultListener
    public void onDone() {
    }

    @Override // app.anatomy.core.BillingSetupListener
    public void onPurchasesUpdated(BillingResult billingResult, List list) {
    }

    public PlayStoreSetupListener(RestoreProgressDialog restoreProgressDialog) {
        this.owner = restoreProgressDialog;
    }

    @Override // app.anatomy.core.ResultListener
    public void onResult(BillingResult billingResult) {
        // Response code 0 means setup succeeded; the status check's handler receives this listener
        // with code 2, and the connection is left open for it.
        if (billingResult.responseCode == 0) {
            BillingHelper.checkSubscriptionStatus(new SubscriptionHandler(this, 2));
            return;
        }
        // A failure is logged with its code and debug message, turned into an unsuccessful
        // ResponseResult for the dialog, and the billing connection is then closed.
        Analytics.logError("Play Store setup error: [" + billingResult.responseCode + "]:" + billingResult.debugMessage, "None");
        ResponseResult response = new ResponseResult();
        response.success = false;
        response.body = "Couldn't initialise Google Play Store";
        this.owner.applyResult(response);
        BillingHelper.endConnection();
    }

    @Override // app.support.ResultCallback
    public void onResult(ResponseResult responseResult) {
        this.owner.applyResult(responseResult);
    }
}
