/*
 * Wraps the Google Play Billing client for subscriptions behind static methods that all share one
 * static BillingClient. The constructor builds and connects that client and must have run before
 * queryProductDetails, queryPurchases or consumePurchase, which use it directly. Library results
 * are translated into the app's own BillingResult by toResult and handed to listener objects such
 * as BillingHandler and PurchaseVerifier. buildReceiptJson packs qualifying purchases into a
 * Base64 payload, and restorePurchases sends a receipt to the server through ContentFetcher and
 * turns the reply into a user-facing message.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import app.anatomy.core.BillingResult;
import app.anatomy.core.BillingSetupListener;
import app.anatomy.core.ProductDetailsListener;
import app.anatomy.core.PurchasesResponseListener;
import app.anatomy.core.ResultListener;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.ixrivan.imaioswebandroid.utils.ResponseResult;

import app.content.ContentFetcher;

import fensator.library.application.FensaTorApplication;

import app.billing.BillingHandler;
import app.billing.PurchaseVerifier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.ixrivan.vetanatomy.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.viewer2.TaskDispatcher;

public final class BillingHelper implements BillingSetupListener {
   /**
    * Replaced by each call of the main constructor and read by every static method; null until
    * then.
    */
   public static BillingClient billingClient;

   public static void launchSubscription(Activity activity, String subscriptionId) {
      ArrayList<String> productIds = new ArrayList<String>();
      productIds.add(subscriptionId);
      // One product of type subs; the details go to a BillingHandler built for this activity with
      // code 12.
      queryProductDetails("subs", productIds, new BillingHandler(activity, 12));
   }

   /**
    * Acknowledges the purchase with the store; the result goes to definition when there is one.
    */
   public static void consumePurchase(AcknowledgePurchaseParams purchase, TaskDispatcher definition) {
      // The store answers asynchronously; with a null dispatcher the acknowledgement is still sent
      // and only the result is dropped.
      billingClient.acknowledgePurchase(purchase, result -> {
         if (definition != null) {
            definition.onAcknowledgeResult(toResult(result));
         }
      });
   }

   /**
    * The store's details of the given products, as com.android.billingclient.api.ProductDetails.
    */
   public static void queryProductDetails(String productType, List<String> productIds, ProductDetailsListener listener) {
      ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<QueryProductDetailsParams.Product>();
      for (String productId : productIds) {
         // Every product in the request shares the one productType.
         products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build());
      }
      QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
      // The details list is copied into a new ArrayList before it reaches the listener.
      billingClient.queryProductDetailsAsync(params, (result, details) -> listener.onProductDetails(toResult(result), new ArrayList(details)));
   }

   private static BillingResult toResult(com.android.billingclient.api.BillingResult result) {
      // Keeps only the response code and debug message of the library result.
      return new BillingResult(result.getResponseCode(), result.getDebugMessage());
   }

   public static ResponseResult restorePurchases(String base64PlayReceipt) {
      FensaTorApplication app = FensaTorApplication.instance;
      ResponseResult returnResult = new ResponseResult();
      UserSession updateUserSession = UserSession.getCurrent();
      // The server is contacted when there is a receipt or the user is not a guest; a guest with
      // no receipt gets success with the nothing-to-restore message without any request.
      if (base64PlayReceipt != null || !UserSession.isGuest()) {
         try {
            returnResult = ContentFetcher.sendReceipt(3, updateUserSession.token, updateUserSession.getUid(), base64PlayReceipt);
         } catch (IOException e) {
            // A network failure returns at once with the exception message as body, skipping the
            // message building below.
            returnResult.success = false;
            returnResult.body = e.getMessage();
            return returnResult;
         }

         UserSession currentSession = UserSession.getCurrent();
         if (!returnResult.success) {
            // A failed reply keeps the server's body when it sent one, else uses the
            // invalid-response string.
            returnResult.body = returnResult.body == null ? app.getString(R.string.invalid_server_response) : returnResult.body;
         } else {
            String newline = System.getProperty("line.separator");
            StringBuilder resultMsg = new StringBuilder();
            int status = UserSession.computeAction(UserSession.getCurrent());
            if (status == 1 && !currentSession.getUid().equals("faaeb9be3bd98ed09f606fc16d144eca")) {
               status = 2;
            }

            // Only status 3 produces the success text.
            if (status == 3) {
               resultMsg.append(app.getString(R.string.restore_success));
            }

            if (resultMsg.length() > 0) {
               // Example: server body "Done" with status 3 gives "Done", a line separator, then
               // the restore-success string; a null body gives the string alone.
               String prefix = returnResult.body == null ? "" : returnResult.body + newline;
               returnResult.body = prefix + resultMsg.toString();
            } else {
               returnResult.body = returnResult.body == null ? app.getString(R.string.nothing_to_restore) : returnResult.body;
            }
         }
      } else {
         returnResult.success = true;
         returnResult.body = app.getString(R.string.nothing_to_restore);
      }

      return returnResult;
   }

   public static void endConnection() {
      // isReady keeps this from disconnecting a client that was never built or is not connected.
      if (billingClient != null && billingClient.isReady()) {
         billingClient.endConnection();
      }

   }

   public static void queryPurchases(String skuType, PurchasesResponseListener listener) {
      QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(skuType).build();
      // The purchases list from the store is passed on unchanged.
      billingClient.queryPurchasesAsync(params, (result, purchases) -> listener.onPurchasesResponse(toResult(result), purchases));
   }

   public static void checkSubscriptionStatus(ResultCallback resultCallback) {
      ResponseResult switchUserResult = new ResponseResult();
      FensaTorApplication app = FensaTorApplication.instance;
      // Offline, the failure result reaches the callback synchronously and the client is
      // disconnected; online, the answer comes later through a BillingHandler with code 13 after
      // querying subs purchases.
      if (!FensaTorApplication.isNetworkConnected()) {
         switchUserResult.success = false;
         switchUserResult.body = app.getString(R.string.no_internet_connexion);
         resultCallback.onResult(switchUserResult);
         endConnection();
      } else {
         BillingHandler listener = new BillingHandler(resultCallback, 13);
         queryPurchases("subs", listener);
      }

   }

   /**
    * Returns null when there are no purchases, no package name, or no purchase qualifies. A
    * purchase qualifies only if it is purchased (state 1) and its packageName matches this app.
    */
   public static String buildReceiptJson(List<Purchase> purchases) throws JSONException {
      if (purchases.size() > 0) {
         String packageName = FensaTorApplication.instance.getPackageName();
         if (packageName != null) {
            JSONObject servicePayload = new JSONObject();
            servicePayload.put("packageName", packageName);
            JSONArray inAppPurchases = new JSONArray();

            for(Purchase purchase : purchases) {
               if (purchase.getPurchaseState() == 1) {
                  JSONObject purchaseJson = new JSONObject();
                  if (packageName.equals(purchase.getPackageName())) {
                     // Flag 2 is Base64.NO_WRAP, so the encoded receipt has no line breaks; it
                     // encodes the purchase's original JSON in the default charset.
                     purchaseJson.put("receipt", Base64.encodeToString(purchase.getOriginalJson().getBytes(), 2));
                     purchaseJson.put("signature", purchase.getSignature());
                     inAppPurchases.put(purchaseJson);
                  }
               }
            }

            inAppPurchases.length();
            // The result is the whole object, packageName plus an in_app array of receipt and
            // signature pairs, encoded as Base64 without line breaks.
            if (inAppPurchases.length() > 0) {
               servicePayload.put("in_app", inAppPurchases);
               return Base64.encodeToString(servicePayload.toString().getBytes(), 2);
            }
         }
      }

      return null;
   }

   public static void verifyPurchase(Purchase purchaseRef, String packageName, StringCallback genericCallback, Activity activity) {
      FensaTorApplication app = FensaTorApplication.instance;
      // PurchaseVerifier receives the subs purchases together with the purchase to check, the
      // package name, the callback and the activity.
      PurchasesResponseListener innerCallback = new PurchaseVerifier(packageName, genericCallback, purchaseRef, app, activity);
      queryPurchases("subs", innerCallback);
   }

   /**
    * Replaces the static client. A connected old client is disconnected first, even when the new
    * context turns out to be null. The setup result goes to onSubscriptionQueryResult, the store's
    * purchase updates to onSetupListener.
    */
   public BillingHelper(Context context, ResultListener onSubscriptionQueryResult, BillingSetupListener onSetupListener) {
      if (billingClient != null && billingClient.isReady()) {
         billingClient.endConnection();
      }

      if (context == null) {
         throw new IllegalArgumentException("Please provide a valid Context.");
      } else {
         // enablePendingPurchases lets the store deliver purchases that are still pending;
         // startConnection below opens the connection asynchronously.
         billingClient = BillingClient.newBuilder(context)
               .setListener((result, purchases) -> onSetupListener.onPurchasesUpdated(toResult(result), purchases))
               .enablePendingPurchases()
               .build();
         billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(com.android.billingclient.api.BillingResult result) {
               onSubscriptionQueryResult.onResult(toResult(result));
            }

            @Override
            public void onBillingServiceDisconnected() {
               // A lost connection only calls onDone; nothing here reconnects.
               onSubscriptionQueryResult.onDone();
            }
         });
      }
   }

   /**
    * Purchase updates go to the listener passed to the constructor, so this implementation does
    * nothing.
    */
   @Override
   public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
   }

   /**
    * Leaves the static client as it is.
    */
   public BillingHelper() {
   }
}
