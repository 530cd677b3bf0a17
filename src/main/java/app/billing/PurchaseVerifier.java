/*
 * Handles the store's list of owned purchases and turns it into exactly one message for the
 * callback. A store error becomes the "could not connect" text. Otherwise the purchases are packed
 * into a receipt JSON and sent through BillingHelper.restorePurchases, and the server's response
 * body is passed on. A JSON failure is reported as an invalid server response.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;

import app.anatomy.core.BillingResult;
import app.anatomy.core.PurchasesResponseListener;
import app.support.BillingHelper;
import app.support.StringCallback;

import com.android.billingclient.api.Purchase;

import java.util.List;

import net.ixrivan.vetanatomy.R;

import org.json.JSONException;

/**
 * Verifies a purchase with the server: the owned subscriptions' receipt is posted, and the
 * server's answer (or the store error) goes to the callback as one message.
 */
public final class PurchaseVerifier implements PurchasesResponseListener {
    public final String sku;
    public final StringCallback callback;
    public final Purchase purchase;
    public final Context context;
    public final Activity activity;

    public PurchaseVerifier(String sku, StringCallback callback, Purchase purchase, Context context, Activity activity) {
        this.sku = sku;
        this.callback = callback;
        this.purchase = purchase;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public void onPurchasesResponse(BillingResult billingResult, List purchases) {
        // Any response code other than 0 stops here, before a receipt is built from the purchase
        // list.
        if (billingResult.responseCode != 0) {
            callback.onResult(context.getString(R.string.could_not_connect_to_store));
            return;
        }
        // The try covers both building the receipt and reading the server reply, so a
        // JSONException from either one ends in the same message.
        try {
            callback.onResult(BillingHelper.restorePurchases(BillingHelper.buildReceiptJson(purchases)).body);
        } catch (JSONException e) {
            callback.onResult(context.getString(R.string.invalid_server_response));
        }
    }
}
