/*
 * Acts as an adapter that serves three kinds of callback. Image download results are relayed to a
 * DownloadManager's listener. Product details start a Play Billing subscription purchase. Purchase
 * query results are handled in one of three modes chosen by 'kind': 9 and 10 report a receipt to
 * an AnalyticsHolder's status listener, and any other value runs a restore flow that reports to a
 * ResultCallback. Every purchase path uses the static BillingHelper client, and most paths end its
 * connection once they have reported a result.
 */
package app.billing;

import app.ui.SubscriptionHandler;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import app.support.UserSession;
import app.support.BillingHelper;
import app.support.ResultCallback;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import fensator.library.application.FensaTorApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.ixrivan.vetanatomy.R;

import org.json.JSONException;

import app.viewer2.TaskDispatcher;

import app.download.StatusListener;
import app.download.ImageListener;
import app.download.DownloadManager;

import app.analytics.AnalyticsHolder;

import unnamed.AccessLevel;

import com.ixrivan.imaioswebandroid.utils.ResponseResult;

import app.anatomy.core.BillingResult;
import app.anatomy.core.ProductDetailsListener;
import app.anatomy.core.PurchasesResponseListener;

/**
 * One class serves several callback interfaces. 'kind' selects the branch in shared methods such
 * as onPurchasesResponse(), and each method casts 'delegate' to the type it expects. A delegate of
 * the wrong type throws ClassCastException.
 */
public final class BillingHandler implements ImageListener, PurchasesResponseListener, ProductDetailsListener {
    // Selects which of the merged behaviours this instance provides
    public int kind;
    /**
     * Its required type depends on the callback and on kind. Image callbacks need a
     * DownloadManager and product details need an Activity. Kind 9 needs a BillingHandler whose
     * own delegate is an AnalyticsHolder, kind 10 needs an AnalyticsHolder, and any other kind
     * needs a ResultCallback.
     */
    public Object delegate;

    @Override
    public final void onBitmapLoaded(final Bitmap bitmap, final int n, final int n2) {
        // When the manager has no listener, the bitmap is dropped without notice.
        if (((DownloadManager)this.delegate).listener != null) {
            ((DownloadManager)this.delegate).listener.onBitmapLoaded(bitmap, n, n2);
        }
    }

    @Override
    public final void onLoadFailed(final String s) {
        if (((DownloadManager)this.delegate).listener != null) {
            ((DownloadManager)this.delegate).listener.onLoadFailed(s);
        }
    }

    @Override
    public final void onProductDetails(final BillingResult billingResult, final ArrayList list) {
        // Response code 0 is the billing OK code, and only the first product in the list is used.
        // A non-OK code or an empty list ends the connection.
        if (billingResult.responseCode == 0 && list.size() != 0) {
            final ProductDetails product = (ProductDetails)list.get(0);
            final List<ProductDetails.SubscriptionOfferDetails> h = product.getSubscriptionOfferDetails();
            // The flow starts only when the product has exactly one offer, whose token is then
            // used. With zero offers or several offers, nothing further happens in this method.
            if (h != null && h.size() == 1) {
                final String a = h.get(0).getOfferToken();
                final BillingFlowParams.ProductDetailsParams entry = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(product).setOfferToken(a).build();
                final BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(entry)).build();
                // The store reports the outcome (bought, cancelled, failed) to the client's
                // purchases-updated listener.
                final Activity activity = (Activity)this.delegate;
                // launchBillingFlow is posted to the Activity's UI thread instead of running on
                // the thread that delivered the callback.
                activity.runOnUiThread(() -> BillingHelper.billingClient.launchBillingFlow(activity, params));
            }
        }
        else {
            BillingHelper.endConnection();
        }
    }

    @Override
    public final void onPurchasesResponse(final BillingResult billingResult, final List list) {
        final int kind = this.kind;
        String receipt = null;
        boolean f = true;
        if (kind == 9) {
            if (billingResult.responseCode == 0) {
                try {
                    // If building the JSON fails, receipt stays null and f becomes false, so the
                    // listener receives (null, false).
                    receipt = BillingHelper.buildReceiptJson(list);
                } catch (JSONException ex) {
                    f = false;
                }
                final Object listener = ((AnalyticsHolder) ((BillingHandler) this.delegate).delegate).statusListener;
                if ((StatusListener) listener != null) {
                    ((StatusListener) listener).onStatusChanged(receipt, f);
                }
            } else {
                final Object listener = ((AnalyticsHolder) ((BillingHandler) this.delegate).delegate).statusListener;
                if ((StatusListener) listener != null) {
                    ((StatusListener) listener).onStatusChanged(null, false);
                }
            }
            BillingHelper.endConnection();
            return;
        }
        // Kind 10 reports straight to its own AnalyticsHolder.
        if (kind == 10) {
            if (billingResult.responseCode == 0) {
                try {
                    receipt = BillingHelper.buildReceiptJson(list);
                } catch (JSONException ex2) {
                    f = false;
                }
                // A null receipt comes either from the builder or from a JSONException. In that
                // case the result is not reported here, and an 'inapp' query is issued through a
                // kind-9 handler that wraps this one.
                if (receipt == null) {
                    BillingHelper.queryPurchases("inapp", new BillingHandler(this, 9));
                } else {
                    final StatusListener listener = (StatusListener) ((AnalyticsHolder) this.delegate).statusListener;
                    if (listener != null) {
                        listener.onStatusChanged(receipt, f);
                    }
                }
            } else {
                final StatusListener listener = (StatusListener) ((AnalyticsHolder) this.delegate).statusListener;
                if (listener != null) {
                    listener.onStatusChanged(null, false);
                }
            }
            BillingHelper.endConnection();
            return;
        }
        // This is the restore flow. Every outcome is delivered to the ResultCallback delegate.
        final ResponseResult responseResult = new ResponseResult();
        if (billingResult.responseCode == 0) {
            final String receiptJson;
            try {
                receiptJson = BillingHelper.buildReceiptJson(list);
            } catch (JSONException ex3) {
                // If the receipt cannot be built, the callback gets invalid_server_response and
                // the purchases are not acknowledged.
                responseResult.success = false;
                responseResult.body = FensaTorApplication.instance.getString(R.string.invalid_server_response);
                ((ResultCallback) this.delegate).onResult(responseResult);
                BillingHelper.endConnection();
                return;
            }
            for (Purchase purchase : (List<Purchase>) list) {
                // Each unacknowledged purchase is acknowledged before the restore call. A null
                // token throws, which skips the rest of the loop and the callback.
                if (!purchase.isAcknowledged()) {
                    String token = purchase.getPurchaseToken();
                    if (token == null) {
                        throw new IllegalArgumentException("Purchase token must be set");
                    }
                    AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build();
                    BillingHelper.consumePurchase(params, null);
                }
            }
            // The restore call takes the receipt JSON and returns its result to this method
            // directly.
            ResponseResult restorePurchases = BillingHelper.restorePurchases(receiptJson);
            // The ternary yields 3 only when the ordinal is 2. For example, ordinal 2 gives 3,
            // which equals 3, so the result is reported; ordinal 0 gives 1, which falls through to
            // the other branches.
            if (restorePurchases.success && (AccessLevel.ordinalOf(UserSession.computeAction(UserSession.getCurrent())) != 2 ? 1 : 3) == 3) {
                ((ResultCallback) this.delegate).onResult(restorePurchases);
                BillingHelper.endConnection();
            } else if (!restorePurchases.success) {
                ((ResultCallback) this.delegate).onResult(restorePurchases);
                BillingHelper.endConnection();
            } else {
                // This branch covers a successful restore whose access ordinal is not 2. It goes
                // on to an 'inapp' query, but only after a network check and a store check.
                ResultCallback restoreListener = (ResultCallback) this.delegate;
                ResponseResult responseResult2 = new ResponseResult();
                Context context = FensaTorApplication.instance;
                if (!FensaTorApplication.isNetworkConnected()) {
                    ResponseResult failure = new ResponseResult();
                    failure.success = false;
                    failure.body = context.getString(R.string.no_internet_connexion);
                    restoreListener.onResult(failure);
                    // Here f is reused as a go-ahead flag. It is still true at this point because
                    // only the kind 9 and kind 10 branches clear it, and both of those return.
                    f = false;
                } else {
                    FensaTorApplication.isPlayStoreInstalled();
                    if (!FensaTorApplication.isPlayStoreInstalled()) {
                        ResponseResult failure = new ResponseResult();
                        failure.success = false;
                        failure.body = context.getString(R.string.could_not_connect_to_store);
                        restoreListener.onResult(failure);
                        f = false;
                    }
                }
                if (!f) {
                    BillingHelper.endConnection();
                } else {
                    // The connection is left open here, and the 'inapp' result is passed to a
                    // kind-6 TaskDispatcher together with the fresh responseResult2.
                    BillingHelper.queryPurchases("inapp", new TaskDispatcher(responseResult2, restoreListener, 6));
                }
            }
            return;
        }
        // A failed billing result reaches the callback as a store failure.
        responseResult.success = false;
        // Any non-OK response code is reported as a store connection failure.
        responseResult.body = FensaTorApplication.instance.getString(R.string.could_not_connect_to_store);
        ((ResultCallback) this.delegate).onResult(responseResult);
        BillingHelper.endConnection();
    }

    public BillingHandler(final Object o, final int kind) {
        this.kind = kind;
        this.delegate = o;
    }
}
