// Stand-in for Play Billing (com.android.billingclient:billing), a store service not rebuilt here:
// only the public members the app calls. It answers unpaid (see BillingClient).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
