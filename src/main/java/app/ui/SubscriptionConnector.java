/*
 * Handles billing results for SubscribePresentationFragment. A response code of 0 triggers a query
 * of "subs" purchases through a SubscriptionHandler. Any other code ends the billing connection
 * and shows an error on the fragment, and the purchase-update and done callbacks do nothing.
 */
package app.ui;

import app.support.BillingHelper;
import app.anatomy.core.BillingResult;
import app.anatomy.core.BillingSetupListener;
import app.anatomy.core.ResultListener;

import java.util.List;

public final class SubscriptionConnector implements ResultListener, BillingSetupListener {

    public final SubscribePresentationFragment host;
    public SubscriptionConnector(SubscribePresentationFragment subscribePresentationFragment) {
        host = subscribePresentationFragment;
    }

    @Override
    public final void onResult(BillingResult billingResult) {
        if (billingResult.responseCode == 0) {
            BillingHelper.queryPurchases("subs", new SubscriptionHandler(this, 9));
            return;
        }
        BillingHelper.endConnection();
        host.showError("Could not connect to PlayStore!");
    }

    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List list) {
    }

    @Override
    public final void onDone() {
    }
}
