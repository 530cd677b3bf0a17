/*
 * Final step of the purchase lookup that BillingCallback starts. It turns the subscription
 * purchase list into a receipt string and passes sku, productId, token and that receipt to the
 * login request's callback. It then ends the billing connection.
 */
package app.ui;

import java.util.List;

import org.json.JSONException;

import app.support.BillingHelper;
import app.anatomy.core.BillingResult;

public final class PurchasesResponseListener implements app.anatomy.core.PurchasesResponseListener {

    public final BillingCallback request;

    public PurchasesResponseListener(final BillingCallback b) {

        super();
        this.request = b;
    }

    @Override
    public final void onPurchasesResponse(final BillingResult result, final List list) {

        // Only when result.responseCode is 0 is a receipt built from the purchase list. Any other
        // value, or a JSONException, sends a null receipt instead.
        if (result.responseCode == 0) {
            String receipt;
            try {
                receipt = BillingHelper.buildReceiptJson(list);
                // execute runs only after buildReceiptJson returns. A JSONException therefore
                // skips this call, and the catch makes the single call with a null receipt.
                request.request.loginCallback.execute(new String[] { request.sku, request.productId, request.token, receipt });
            }
            catch (JSONException ex) {
                request.request.loginCallback.execute(new String[] { request.sku, request.productId, request.token, null });
            }
            // The connection ends on both branches, each time after loginCallback has received its
            // array.
            BillingHelper.endConnection();
        }
        else {
            request.request.loginCallback.execute(new String[] { request.sku, request.productId, request.token, null });
            BillingHelper.endConnection();
        }
    }
}
