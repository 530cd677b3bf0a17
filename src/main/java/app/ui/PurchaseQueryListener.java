/*
 * Receives the subscription purchase query started by SubscriptionQueryListener, passes the saved
 * username, email and password plus a receipt JSON string to the register dialog's
 * registerCallback, and then closes the billing connection.
 */
package app.ui;

import java.util.List;

import org.json.JSONException;

import app.support.BillingHelper;
import app.anatomy.core.BillingResult;
import app.anatomy.core.PurchasesResponseListener;

public final class PurchaseQueryListener implements PurchasesResponseListener {
    public final SubscriptionQueryListener owner;

    public PurchaseQueryListener(SubscriptionQueryListener subscriptionQueryListener) {
        this.owner = subscriptionQueryListener;
    }

    @Override // app.anatomy.core.PurchasesResponseListener
    public void onPurchasesResponse(BillingResult billingResult, List list) {
        String str;
        if (billingResult.responseCode == 0) {
            // On success the receipt is built from the purchase list; a JSONException leaves it
            // null, so registration still runs without a receipt. Any other response code also
            // sends null as the fourth argument.
            try {
                str = BillingHelper.buildReceiptJson(list);
            } catch (JSONException unused) {
                str = null;
            }
            this.owner.owner.registerCallback.execute(new String[]{this.owner.owner.savedUsername, this.owner.owner.savedEmail, this.owner.owner.savedPassword, str});
            BillingHelper.endConnection();
            return;
        }
        this.owner.owner.registerCallback.execute(new String[]{this.owner.owner.savedUsername, this.owner.owner.savedEmail, this.owner.owner.savedPassword, null});
        BillingHelper.endConnection();
    }
}
