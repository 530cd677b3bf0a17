/*
 * A billing listener whose purchase-update callback does nothing, so every result passed to it is
 * dropped.
 */
package app.ui;

import java.util.List;

import app.anatomy.core.BillingResult;
import app.anatomy.core.BillingSetupListener;

public final class NoOpCallback implements BillingSetupListener {

    @Override
    public void onPurchasesUpdated(BillingResult result, List list) {
        // do nothing
    }
}
