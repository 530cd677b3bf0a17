/*
 * Plain mutable holder for one purchase flow: billing parameters, token, account id, pending
 * purchases, and ready and cancelled flags, with no logic of its own.
 */
package app.anatomy.core;

import com.android.billingclient.api.BillingFlowParams;

import java.util.ArrayList;
import java.util.List;

public final class PurchaseFlowState {

    public BillingFlowParams.SubscriptionUpdateParams launcher;
    public boolean ready;
    public boolean cancelled;
    public String token;
    public String accountId;
    public List<BillingFlowParams.ProductDetailsParams> connectionState;
    public ArrayList pendingPurchases;
}
