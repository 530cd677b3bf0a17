package app.ui;

import app.support.BillingHelper;

import java.util.List;

public final class SubscriptionConnector implements y1.e_2, y1.p_2 {

    public final SubscribePresentationFragment host;
    public SubscriptionConnector(SubscribePresentationFragment subscribePresentationFragment) {
        host = subscribePresentationFragment;
    }

    @Override
    public final void b(y1.i_2 billingResult) {
        // Zero queries existing "subs" purchases. Any other result ends the billing connection and
        // shows the error.
        if (billingResult.b == 0) {
            BillingHelper.queryPurchases("subs", new SubscriptionHandler(this, 9));
            return;
        }
        BillingHelper.endConnection();
        host.showError("Could not connect to PlayStore!");
    }

    @Override
    public final void a(y1.i_2 billingResult, List list) {
    }

    @Override
    public final void c() {
    }
}
