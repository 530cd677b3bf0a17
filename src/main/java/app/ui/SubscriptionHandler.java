package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.ProductDetails;
import com.ixrivan.imaioswebandroid.utils.ResponseResult;

import app.analytics.Analytics;
import app.anatomy.core.BillingResult;
import app.anatomy.core.ProductDetailsListener;
import app.anatomy.core.PurchasesResponseListener;
import app.database.DatabaseCallback;
import app.download.StatusListener;
import app.content.ContentFetcher;
import app.support.BillingHelper;
import app.support.ResultCallback;
import app.support.StringCallback;
import app.support.UserSession;
import app.tasks.DelayedClickRunnable;
import app.viewer2.BackgroundTask;
import app.viewer2.TaskDispatcher;

import fensator.library.activities.DataActivity;
import fensator.library.activities.ProgressUpdater;
import fensator.library.application.FensaTorApplication;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;

import net.ixrivan.vetanatomy.R;

import org.json.JSONException;

/**
 * Implements many unrelated callbacks in one class; which ones work depends on the runtime type of
 * target, since each method casts target (or objects reached through it) to the type it expects
 * and a mismatch throws ClassCastException.
 */
public class SubscriptionHandler implements ResultCallback, RefreshCallback, StringCallback, ProductDetailsListener,
        PurchasesResponseListener, Marker, DatabaseCallback, StatusListener {
    /**
     * Read only by onResult(String), where 4 and 6 pick special branches; the default constructor
     * and the Context constructor leave it at 0, which falls to the default branch.
     */
    public int mode;
    /**
     * Untyped on purpose: it can hold a dialog builder, a fragment, a listener or another
     * SubscriptionHandler, and each method casts it to what it expects.
     */
    public Object target;

    /**
     * Stores the array object itself as target, not one of its elements.
     */
    public SubscriptionHandler(int mode, Object[] objects) {
        this.mode = mode;
        this.target = objects;
    }

    /**
     * Mode 0 with an empty RectF as target, so none of the casting callbacks can run on this
     * instance.
     */
    public SubscriptionHandler() {
        mode = 0;
        target = new RectF();
    }

    /**
     * The builder resolves the dialog theme from the context and wraps the context in it; the
     * dialog created in createDialog uses the same theme.
     */
    public SubscriptionHandler(Context context) {
        // mode keeps its Java default of 0; every dialog method below casts target back to this
        // builder.
        target = new androidx.appcompat.app.AlertDialog.Builder(context);
    }

    /**
     * Used by onPurchasesResponse with (this, 8) to build the product-details listener, so the new
     * handler's target is the handler that owns the SubscriptionConnector.
     */
    public SubscriptionHandler(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * Requires target to be a StructureDialogFragment; a refresh simply closes that dialog.
     */
    @Override
    public void onRefresh() {
        ((StructureDialogFragment) target).dismiss();
    }

    /**
     * The builder keeps its settings, so setters called after create affect only dialogs created
     * later, and calling create again builds another dialog.
     */
    public androidx.appcompat.app.AlertDialog createDialog() {
        return ((androidx.appcompat.app.AlertDialog.Builder) target).create();
    }

    public void setCancelable(boolean cancelable) {
        ((androidx.appcompat.app.AlertDialog.Builder) target).setCancelable(cancelable);
    }

    /**
     * Both setMessage overloads write the same builder field, so the later call wins whichever
     * overload it uses.
     */
    public void setMessage(int messageId) {
        ((androidx.appcompat.app.AlertDialog.Builder) target).setMessage(messageId);
    }

    public void setMessage(String message) {
        ((androidx.appcompat.app.AlertDialog.Builder) target).setMessage(message);
    }

    /**
     * Sets the builder's negative button, which createDialog shows in slot -2, BUTTON_NEGATIVE.
     */
    public void setNegativeButton(int text, DialogInterface.OnClickListener listener) {
        ((androidx.appcompat.app.AlertDialog.Builder) target).setNegativeButton(text, listener);
    }

    /**
     * Sets the builder's positive button, which createDialog shows in slot -1, BUTTON_POSITIVE.
     */
    public void setPositiveButton(int text, DialogInterface.OnClickListener listener) {
        ((androidx.appcompat.app.AlertDialog.Builder) target).setPositiveButton(text, listener);
    }

    /**
     * Sets the builder's positive button, which createDialog shows in slot -1, BUTTON_POSITIVE.
     */
    public void setAcceptButton(int text, DialogInterface.OnClickListener listener) {
        ((androidx.appcompat.app.AlertDialog.Builder) target).setPositiveButton(text, listener);
    }

    /**
     * As with setMessage, the resource-id and string overloads overwrite each other on the shared
     * builder.
     */
    public void setTitle(int titleId) {
        ((androidx.appcompat.app.AlertDialog.Builder) target).setTitle(titleId);
    }

    public void setTitle(String title) {
        ((androidx.appcompat.app.AlertDialog.Builder) target).setTitle(title);
    }

    /**
     * Requires a PlayStoreSetupListener target and hands the response to its owner unchanged.
     */
    @Override
    public void onResult(ResponseResult responseResult) {
        ((PlayStoreSetupListener) target).owner.applyResult(responseResult);
    }

    /**
     * Walks target → DelayedClickRunnable → owner handler → BackgroundTask → DataActivity, then
     * posts a ProgressUpdater so the percent reaches the activity on the main thread whichever
     * thread reports it.
     */
    @Override
    public void onResult(Integer percent) {
        ((DataActivity) ((BackgroundTask) ((SubscriptionHandler) ((DelayedClickRunnable) target).owner).target).target)
                .runOnUiThread(new ProgressUpdater(this, percent));
    }

    @Override
    public void onStatusChanged(String status, boolean isInternal) {
        // A status that is not internal is dropped to null before being passed on.
        if (!isInternal) {
            status = null;
        }
        // Starts a new thread on every status change; this handler becomes the runnable's owner,
        // the link onResult(Integer) later follows back.
        new Thread(new DelayedClickRunnable(8, this, status)).start();
    }

    /**
     * Errors reported through this callback are ignored.
     */
    public void onError(int code) {
    }

    /**
     * Runs on the mode-8 listener from onPurchasesResponse: target is the outer handler, whose
     * target is the SubscriptionConnector holding the host fragment that receives prices.
     */
    @Override
    public void onProductDetails(BillingResult billingResult, ArrayList list) {
        // Only code 0 is treated as success; any other code skips all price handling and ends the
        // connection with an error.
        if (billingResult.responseCode == 0) {
            // An empty list skips price parsing but still ends the connection and clears loading
            // below.
            if (list.size() != 0) {
                SubscriptionHandler subscriptionHandler = (SubscriptionHandler) target;
                // Prices were reset to null before the query, so a product without a match keeps a
                // null monthlyPrice.
                if (((SubscriptionConnector) subscriptionHandler.target).host.monthlyPeriod != null) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        ProductDetails product = (ProductDetails) it.next();
                        if (product.getProductId().equals(((SubscriptionConnector) subscriptionHandler.target).host.monthlyPeriod)) {
                            List<ProductDetails.SubscriptionOfferDetails> offerDetails = product.getSubscriptionOfferDetails();
                            // Only a product with exactly one offer is priced; the first pricing
                            // phase of that offer supplies the display string.
                            if (offerDetails != null && offerDetails.size() == 1) {
                                ProductDetails.SubscriptionOfferDetails offer = offerDetails.get(0);
                                ((SubscriptionConnector) subscriptionHandler.target).host.monthlyPrice =
                                        offer.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                            }
                        }
                    }
                }
                // Same matching as the monthly pass, but the annual price also yields a per-month
                // comparison string.
                if (((SubscriptionConnector) subscriptionHandler.target).host.annualPeriod != null) {
                    Iterator it2 = list.iterator();
                    while (it2.hasNext()) {
                        ProductDetails product2 = (ProductDetails) it2.next();
                        if (product2.getProductId().equals(((SubscriptionConnector) subscriptionHandler.target).host.annualPeriod)) {
                            List<ProductDetails.SubscriptionOfferDetails> offerDetails2 = product2.getSubscriptionOfferDetails();
                            if (offerDetails2 != null && offerDetails2.size() == 1) {
                                ProductDetails.PricingPhase pricingPhase = offerDetails2.get(0).getPricingPhases().getPricingPhaseList().get(0);
                                String str = pricingPhase.getFormattedPrice();
                                ((SubscriptionConnector) subscriptionHandler.target).host.annualPrice = str;
                                try {
                                    // Micros to units, then per month: 59,990,000 micros gives
                                    // 59.99, divided by 12 gives 4.99916…, which a US English
                                    // currency format with USD prints as "$5.00".
                                    Double monthlyEquivalent = Double.valueOf(Long.valueOf(pricingPhase.getPriceAmountMicros()).longValue()) / 1E06 / 12.0;
                                    NumberFormat currencyInstance = NumberFormat.getCurrencyInstance();
                                    currencyInstance.setMaximumFractionDigits(2);
                                    // An unknown or null currency code throws here; the catch
                                    // reports it and clears comparisonText so no stale comparison
                                    // remains.
                                    Currency instance = Currency.getInstance(pricingPhase.getPriceCurrencyCode());
                                    currencyInstance.setCurrency(instance);
                                    ((SubscriptionConnector) ((SubscriptionHandler) target).target).host.comparisonText = currencyInstance.format(monthlyEquivalent) + " / " + FensaTorApplication.instance.getString(R.string.month);
                                } catch (Exception e) {
                                    Analytics.reportException(e, "Monthly price equivalent failed", false, "None", -1);
                                    ((SubscriptionConnector) subscriptionHandler.target).host.comparisonText = null;
                                }
                            }
                        }
                    }
                }
            }
            // Ends the billing connection on the success path; the annual and monthly queries are
            // finished by now.
            BillingHelper.endConnection();
            ((SubscriptionConnector) ((SubscriptionHandler) target).target).host.loading = false;
            // Copied to a local so the posted lambda captures a fixed reference, and the view
            // updates run on the main looper, not on the billing callback's thread.
            SubscribePresentationFragment host = ((SubscriptionConnector) ((SubscriptionHandler) target).target).host;
            new Handler(Looper.getMainLooper()).post(() -> {
                host.updateLoadingState();
                host.updatePrices();
            });
            return;
        }
        // A failed product query ends the connection before showing the error.
        BillingHelper.endConnection();
        ((SubscriptionConnector) ((SubscriptionHandler) target).target).host.showError("Could not connect to PlayStore!");
    }

    /**
     * Here target is the SubscriptionConnector itself. The steps run in order: build the receipt
     * JSON, send it to the server, check premium status, fetch the subscription ids, then query
     * their prices. Each failure shows an error, ends the connection and returns.
     */
    @Override
    public void onPurchasesResponse(BillingResult billingResult, List list) {
        if (billingResult.responseCode == 0) {
            String receiptJson;
            try {
                // A JSON failure is shown as the store-connection message with the exception text
                // in brackets.
                receiptJson = BillingHelper.buildReceiptJson(list);
            } catch (JSONException ex) {
                StringBuilder sb = new StringBuilder();
                sb.append(FensaTorApplication.instance.getString(R.string.could_not_connect_to_store));
                sb.append(" [ ");
                sb.append(ex.getMessage());
                sb.append(" ]");
                ((SubscriptionConnector) target).host.showError(sb.toString());
                BillingHelper.endConnection();
                return;
            }
            // Purchases are only sent to the server when there is a receipt or a signed-in user
            if (receiptJson != null || !UserSession.isGuest()) {
                UserSession session = UserSession.getCurrent();
                ResponseResult result;
                try {
                    // Sends the receipt even when it is null, as long as the user is signed in.
                    result = ContentFetcher.sendReceipt(3, session.token, session.getUid(), receiptJson);
                } catch (IOException exception2) {
                    exception2.getMessage();
                    ((SubscriptionConnector) target).host.showError(exception2.getMessage());
                    BillingHelper.endConnection();
                    return;
                }
                UserSession.getCurrent();
                // A missing server body is replaced by the invalid-response text, which is both
                // stored back into result.body and shown.
                if (!result.success) {
                    String str = result.body;
                    if (str == null) {
                        str = FensaTorApplication.instance.getString(R.string.invalid_server_response);
                    }
                    result.body = str;
                    ((SubscriptionConnector) target).host.showError(str);
                    BillingHelper.endConnection();
                    return;
                }
                // An already-premium result stops the flow before any prices load, using showError
                // to display the congratulation.
                if (UserSession.computeAction(UserSession.getCurrent()) == 3) {
                    ((SubscriptionConnector) target).host.showError(FensaTorApplication.instance.getString(R.string.congrats_already_premium));
                    BillingHelper.endConnection();
                    return;
                }
            }
            ((SubscriptionConnector) target).host.monthlyPeriod = null;
            ((SubscriptionConnector) target).host.annualPeriod = null;
            try {
                ContentFetcher.AvailableSubscription availableSubscriptionData = ContentFetcher.fetchAvailableSubscription();
                // An unsuccessful fetch is reported, logged and shown using the server's body
                // text.
                if (!availableSubscriptionData.result.success) {
                    Analytics.reportError(availableSubscriptionData.result.error, "None", -1);
                    Log.e("AvailableSubscription", "Error: ", availableSubscriptionData.result.error);
                    ((SubscriptionConnector) target).host.showError(availableSubscriptionData.result.body);
                    BillingHelper.endConnection();
                    return;
                }
                ((SubscriptionConnector) target).host.monthlyPeriod = availableSubscriptionData.monthlyId;
                ((SubscriptionConnector) target).host.annualPeriod = availableSubscriptionData.yearlyId;
            } catch (Exception e) {
                // Any exception during the fetch, including from the lines setting the ids, is
                // shown as the unknown-error text plus its message.
                Log.e("AvailableSubscription", "Error: " + e.getMessage());
                Analytics.reportException(e, "Exception in availableSubscription check", false, "None", -1);
                ((SubscriptionConnector) target).host.showError(((SubscriptionConnector) target).host.getString(R.string.unknown_error) + " " + e.getMessage());
                BillingHelper.endConnection();
                return;
            }
            // Only non-null ids are added, so the query may cover one, two or no products.
            ArrayList subscriptionIds = new ArrayList();
            ((SubscriptionConnector) target).host.monthlyPrice = null;
            String monthlyId = ((SubscriptionConnector) target).host.monthlyPeriod;
            if (monthlyId != null) {
                subscriptionIds.add(monthlyId);
            }
            ((SubscriptionConnector) target).host.annualPrice = null;
            ((SubscriptionConnector) target).host.comparisonText = null;
            String yearlyId = ((SubscriptionConnector) target).host.annualPeriod;
            if (yearlyId != null) {
                subscriptionIds.add(yearlyId);
            }
            // The mode-8 listener wraps this instance. onProductDetails reads this instance's
            // target as the SubscriptionConnector, so the target here must be one.
            SubscriptionHandler listener = new SubscriptionHandler(this, 8);
            // The connection stays open on this path; onProductDetails ends it in both of its
            // branches.
            BillingHelper.queryProductDetails("subs", subscriptionIds, listener);
            return;
        }
        BillingHelper.endConnection();
        ((SubscriptionConnector) target).host.showError("Could not connect to PlayStore!");
    }

    @Override
    public void onResult(String message) {
        // Mode 4 only closes the screen and leaves the billing connection alone; both other
        // branches show the message and end the connection.
        switch (mode) {
            // In mode 4 target is the language screen, and the value is the chosen language: the
            // screen closes. In mode 6 the PurchaseListener sits behind the TaskDispatcher's
            // target. In every other mode target is the PurchaseListener itself.
            case 4:
                ((android.app.Activity) target).finish();
                return;
            case 6:
                ((PurchaseListener) ((TaskDispatcher) target).target).owner.showError(message);
                BillingHelper.endConnection();
                return;
            default:
                ((PurchaseListener) target).owner.showError(message);
                BillingHelper.endConnection();
                return;
        }
    }

    /**
     * Cancellation codes are ignored.
     */
    public void onCancel(int code) {
    }

}
