/*
 * Runs registration's billing step. When setup succeeds it queries subscription purchases and
 * hands off to PurchaseQueryListener, which then closes the connection. On failure it registers at
 * once with a null receipt and closes the connection itself.
 */
package app.ui;

import app.support.BillingHelper;
import app.anatomy.core.BillingResult;
import app.anatomy.core.ResultListener;

public final class SubscriptionQueryListener implements ResultListener {
    public final LoginFragment.RegisterProgressDialog owner;

    @Override // app.anatomy.core.ResultListener
    public void onDone() {
    }

    public SubscriptionQueryListener(LoginFragment.RegisterProgressDialog registerProgressDialog) {
        this.owner = registerProgressDialog;
    }

    @Override // app.anatomy.core.ResultListener
    public void onResult(BillingResult billingResult) {
        if (billingResult.responseCode == 0) {
            BillingHelper.queryPurchases("subs", new PurchaseQueryListener(this));
            return;
        }
        this.owner.registerCallback.execute(new String[]{this.owner.savedUsername, this.owner.savedEmail, this.owner.savedPassword, null});
        BillingHelper.endConnection();
    }
}
