package app.anatomy.core;

import java.util.List;

/**
 * Receives the owned purchases of one product type (BillingHelper.queryPurchases).
 */
public interface PurchasesResponseListener {
    void onPurchasesResponse(BillingResult billingResult, List purchases);
}
