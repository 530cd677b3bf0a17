package app.ui;

import app.support.BillingHelper;

public final class BillingCallback implements y1.e_2 {

    public final LoginFragment.LoginProgressDialog request;
    public final String sku, productId, token;

    public BillingCallback(final LoginFragment.LoginProgressDialog request, String sku, String productId, String token) {

        super();
        this.request = request;
        this.sku = sku;
        this.productId = productId;
        this.token = token;
    }

    @Override
    public final void c() {
    }

    @Override
    public final void b(final y1.i_2 result) {

        // When result.b is 0, "subs" purchases are queried next. Otherwise the login callback gets
        // a null receipt and the connection ends.
        if (result.b == 0) {
            BillingHelper.queryPurchases("subs", new PurchasesResponseListener(this));
        }
        else {
            request.loginCallback.execute(new String[] { this.sku, this.productId, this.token, null });
            BillingHelper.endConnection();
        }
    }
}
