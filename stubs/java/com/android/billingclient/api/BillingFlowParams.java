// Stand-in for Play Billing (com.android.billingclient:billing), a store service not rebuilt here:
// only the public members the app calls. It answers unpaid (see BillingClient).
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
    final List<ProductDetailsParams> productDetailsParamsList;

    private BillingFlowParams(List<ProductDetailsParams> list) {
        this.productDetailsParamsList = list;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<ProductDetailsParams> productDetailsParamsList;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            this.productDetailsParamsList = productDetailsParamsList;
            return this;
        }

        public BillingFlowParams build() {
            if (productDetailsParamsList == null || productDetailsParamsList.isEmpty()) {
                throw new IllegalArgumentException("Details of the products must be provided.");
            }
            return new BillingFlowParams(productDetailsParamsList);
        }
    }

    public static final class ProductDetailsParams {
        final ProductDetails productDetails;
        final String offerToken;

        private ProductDetailsParams(ProductDetails productDetails, String offerToken) {
            this.productDetails = productDetails;
            this.offerToken = offerToken;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails productDetails;
            private String offerToken;

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                this.offerToken = offerToken;
                return this;
            }

            public ProductDetailsParams build() {
                if (productDetails == null) {
                    throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
                }
                if (offerToken == null) {
                    throw new NullPointerException("offerToken is required for constructing ProductDetailsParams.");
                }
                return new ProductDetailsParams(productDetails, offerToken);
            }
        }
    }

    /** Named by the app's flow state only (app.anatomy.core.PurchaseFlowState); nothing builds one. */
    public static final class SubscriptionUpdateParams {
        private SubscriptionUpdateParams() {
        }
    }
}
