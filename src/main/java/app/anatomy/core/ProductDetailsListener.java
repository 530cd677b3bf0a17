package app.anatomy.core;

import java.util.ArrayList;

/**
 * Receives the store's product details (BillingHelper.queryProductDetails).
 */
public interface ProductDetailsListener {
    void onProductDetails(BillingResult billingResult, ArrayList productDetails);
}
