// Stand-in for Play Billing (com.android.billingclient:billing), a store service not rebuilt here:
// only the public members the app calls. It answers unpaid: it connects, owns no purchases, a
// launched purchase does not complete (the user backs out of the store screen), and product
// details list the products asked for, each with one offer and a fixed price. Only test code may
// make it paid, by adding purchases to ownedPurchases; main code never touches that list.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BillingClient {
    /**
     * The store's owned purchases: empty (unpaid). Test code alone may add to it; a purchase whose
     * JSON has "autoRenewing" is a subscription ("subs"), any other one an "inapp" product.
     */
    public static final List<Purchase> ownedPurchases = Collections.synchronizedList(new ArrayList<Purchase>());

    /** Store work runs off the main thread, as the store's does; results of setup and launch come on the main thread. */
    private static final ExecutorService storeThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "billing-stand-in");
        thread.setDaemon(true);
        return thread;
    });

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryPurchasesAsync(final QueryPurchasesParams params, final PurchasesResponseListener listener) {
        if (!ready) {
            listener.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected."), new ArrayList<Purchase>());
            return;
        }
        storeThread.execute(() -> {
            List<Purchase> owned = new ArrayList<>();
            synchronized (ownedPurchases) {
                for (Purchase purchase : ownedPurchases) {
                    String type = purchase.getOriginalJson().contains("\"autoRenewing\"") ? ProductType.SUBS : ProductType.INAPP;
                    if (type.equals(params.productType)) {
                        owned.add(purchase);
                    }
                }
            }
            listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), owned);
        });
    }

    public void queryProductDetailsAsync(final QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        if (!ready) {
            listener.onProductDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected."), new ArrayList<ProductDetails>());
            return;
        }
        storeThread.execute(() -> {
            List<ProductDetails> details = new ArrayList<>();
            for (QueryProductDetailsParams.Product product : params.productList) {
                boolean yearly = product.productId.contains("year") || product.productId.contains("annual");
                ProductDetails.PricingPhase phase = yearly
                        ? new ProductDetails.PricingPhase("€49.99", 49_990_000L, "EUR", "P1Y")
                        : new ProductDetails.PricingPhase("€4.99", 4_990_000L, "EUR", "P1M");
                List<ProductDetails.SubscriptionOfferDetails> offers = ProductType.SUBS.equals(product.productType)
                        ? Collections.singletonList(new ProductDetails.SubscriptionOfferDetails("offer-" + product.productId, phase))
                        : null;
                details.add(new ProductDetails(product.productId, product.productType, offers));
            }
            listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), details);
        });
    }

    /**
     * The store screen is not there: the flow starts, and the user leaves it without buying. As in
     * the store's client, the outcome also reaches the purchases-updated listener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult outcome = ready
                ? result(BillingResponseCode.USER_CANCELED, "User canceled.")
                : result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(outcome, null));
        return ready ? result(BillingResponseCode.OK, "") : outcome;
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        if (!ready) {
            listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected."));
            return;
        }
        storeThread.execute(() -> {
            int code = BillingResponseCode.ITEM_NOT_OWNED;
            synchronized (ownedPurchases) {
                for (int i = 0; i < ownedPurchases.size(); i++) {
                    Purchase purchase = ownedPurchases.get(i);
                    if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                        try {
                            JSONObject json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true);
                            ownedPurchases.set(i, new Purchase(json.toString(), purchase.getSignature()));
                            code = BillingResponseCode.OK;
                        } catch (JSONException e) {
                            code = BillingResponseCode.ERROR;
                        }
                    }
                }
            }
            listener.onAcknowledgePurchaseResponse(result(code, ""));
        });
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }
}
