/*
 * Implements BillingSetupListener with an onPurchasesUpdated that does nothing, discarding both
 * the billing result and the purchase list.
 */
package app.ui;

import java.util.List;

import app.anatomy.core.BillingResult;
import app.anatomy.core.BillingSetupListener;

public final class EmptyCallback
        implements BillingSetupListener {
    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List purchases) {
    }
}
