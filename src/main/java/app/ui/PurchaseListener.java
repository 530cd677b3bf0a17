/*
 * Reacts to billing callbacks for a SubscribeDialogFragment. onResult handles store setup: on
 * success it reads the SKU from the fragment's arguments and launches the subscription flow when
 * the network and store are available. onPurchasesUpdated handles the outcome. A cancellation, an
 * already-owned subscription or any other error is shown on the fragment and ends the billing
 * connection. A success logs an analytics event, then acknowledges each completed purchase or, if
 * it is already acknowledged, verifies it against the SKU.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;

import fensator.library.application.FensaTorApplication;

import app.support.BillingHelper;
import app.anatomy.core.BillingResult;
import app.anatomy.core.BillingSetupListener;
import app.anatomy.core.ResultListener;

import app.viewer2.TaskDispatcher;

import app.analytics.Analytics;

import java.util.List;

import net.ixrivan.vetanatomy.R;

public final class PurchaseListener implements ResultListener, BillingSetupListener
{
    /**
     * The dialog that displays errors and status, and whose arguments carry the SKU under
     * "SKU_ARG".
     */
    public final SubscribeDialogFragment owner;

    public PurchaseListener(final SubscribeDialogFragment _owner)
    {
        this.owner = _owner;
    }

    @Override
    public final void onDone()
    {
    }

    @Override
    public final void onPurchasesUpdated(final BillingResult billingResult, List purchases)
    {

        // Handled codes are 0 for success, 1 for user cancelled and 7 for already owned; any other
        // code is treated as a failure.
        switch (billingResult.responseCode)
        {
            case 1:
                owner.showError(FensaTorApplication.instance.getString(R.string.user_cancelled));
                BillingHelper.endConnection();
                break;
            case 0:
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(FensaTorApplication.instance);
                mFirebaseAnalytics.logEvent("user_subscribed", null);

                // On success the connection is not ended here, and the acknowledge and verify
                // calls below still go through BillingHelper.
                for (Purchase purchase : (List<Purchase>) purchases)
                {
                    // State 1 is a completed purchase; pending or unspecified purchases are
                    // skipped.
                    if (purchase.getPurchaseState() == 1)
                    {
                        if (!purchase.isAcknowledged())
                        {

                            String purchaseToken = purchase.getPurchaseToken();
                            // A missing token throws out of the loop, so purchases later in the
                            // list are not handled.
                            if (purchaseToken == null)
                            {
                                throw new IllegalArgumentException("Purchase token must be set");
                            }

                            final AcknowledgePurchaseParams consumeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
                            // The acknowledgement result is delivered to a TaskDispatcher built
                            // with kind 4, this listener and the purchase.
                            BillingHelper.consumePurchase(consumeParams, new TaskDispatcher(4, this, purchase));

                        }
                        else
                        {

                            // Unlike onResult, this does not check that the arguments or
                            // "SKU_ARG" are present.
                            Bundle arguments = owner.getArguments();
                            BillingHelper.verifyPurchase(purchase, arguments.getString("SKU_ARG"), new SubscriptionHandler(this, 7), owner.getActivity());
                        }
                    }
                }

                break;
            case 7:
                this.owner.showError(FensaTorApplication.instance.getString(R.string.already_purchased_subscription));
                BillingHelper.endConnection();
                break;
            default:
                Log.e("StorePurchase", "Purchase error: " + billingResult.responseCode + " => [" + billingResult.debugMessage + "]");

                // A null or empty debug message falls back to a fixed English text.
                if (billingResult.debugMessage == null || billingResult.debugMessage.equals(""))
                {
                    this.owner.showError("Subscription failed");
                }
                else
                {
                    this.owner.showError(billingResult.debugMessage);
                }
                BillingHelper.endConnection();
                break;
        }
    }

    @Override
    public final void onResult(final BillingResult billingResult)
    {
        switch (billingResult.responseCode)
        {
            // Code 0 means setup succeeded; any other code is reported to analytics and shown as
            // the dialog's status.
            case 0:

                Bundle arguments = this.owner.getArguments();
                FragmentActivity activity = this.owner.getActivity();
                SubscriptionHandler handler = new SubscriptionHandler(this, 5);
                // A missing argument bundle or SKU is only reported to analytics: no purchase flow
                // starts and the dialog shows nothing.
                if (arguments == null)
                {
                    Analytics.reportError("Error: No args subscription found", "None");
                }
                else
                {
                    String sku = arguments.getString("SKU_ARG");
                    if (sku == null)
                    {
                        Analytics.reportError("Error: No sku subscription found", "None");
                    }
                    else
                    {
                        Context context = FensaTorApplication.instance;
                        boolean storeReady;
                        if (!FensaTorApplication.isNetworkConnected())
                        {
                            context.getString(R.string.no_internet_connexion);
                            storeReady = false;
                        }
                        else
                        {
                            FensaTorApplication.isPlayStoreInstalled();
                            // Without the Play Store no billing client is needed
                            if (!FensaTorApplication.isPlayStoreInstalled() || BillingHelper.billingClient != null)
                            {
                                storeReady = true;
                            }
                            else
                            {
                                context.getString(R.string.could_not_connect_to_store);
                                storeReady = false;
                            }
                        }
                        // When storeReady is false the method simply ends, with nothing shown or
                        // reported.
                        if (storeReady)
                        {
                            BillingHelper.launchSubscription(activity, sku);
                        }
                    }
                }

                break;
            default:
                Analytics.reportError("Play Store setup error: [" + billingResult.responseCode + "]:" + billingResult.debugMessage, "None");
                this.owner.setStatus("Couldn't initialise Google Play Store");
        }
    }
}
