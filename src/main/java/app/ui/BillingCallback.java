/*
 * Carries a login request and three strings into the billing step that follows setup. When setup
 * succeeds, it queries "subs" purchases through a PurchasesResponseListener, which reads these
 * fields later. Otherwise it calls loginCallback itself with a null receipt.
 */
package app.ui;

import app.anatomy.core.BillingResult;
import app.anatomy.core.ResultListener;
import app.support.BillingHelper;

public final class BillingCallback implements ResultListener {

    public final LoginFragment.LoginProgressDialog request;
    /**
     * These become the first three elements, in this order, of every array passed to
     * loginCallback.execute; the fourth element is the receipt or null.
     */
    public final String sku, productId, token;

    public BillingCallback(final LoginFragment.LoginProgressDialog request, String sku, String productId, String token) {

        super();
        this.request = request;
        this.sku = sku;
        this.productId = productId;
        this.token = token;
    }

    @Override
    public final void onDone() {
    }

    @Override
    public final void onResult(final BillingResult result) {

        // When result.responseCode is 0, "subs" purchases are queried next. Otherwise the login callback gets
        // a null receipt and the connection ends.
        if (result.responseCode == 0) {
            // Passing this lets the listener reach request, sku, productId and token once the
            // query answers; the connection is ended there, not here.
            BillingHelper.queryPurchases("subs", new PurchasesResponseListener(this));
        }
        else {
            request.loginCallback.execute(new String[] { this.sku, this.productId, this.token, null });
            BillingHelper.endConnection();
        }
    }
}
