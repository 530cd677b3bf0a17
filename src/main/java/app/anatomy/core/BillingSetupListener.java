package app.anatomy.core;

import java.util.List;

/**
 * Receives the store's purchase updates (a launched purchase flow ends here).
 */
public interface BillingSetupListener {
    void onPurchasesUpdated(BillingResult billingResult, List purchases);
}
