package app.support;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import androidx.appcompat.widget.j_2;

import billing.BillingCall;
import billing.BillingConnection;
import app.anatomy.core.BillingResult;
import billing.BillingResults;
import app.anatomy.core.BillingService;
import app.anatomy.core.BillingSetupListener;
import billing.ProductQuery;
import billing.ProductQueryBuilder;
import billing.ProductQueryParams;
import billing.ProductQueryParamsBuilder;
import app.anatomy.core.PurchaseParams;
import billing.PurchaseReceiver;
import billing.PurchasesListener;
import billing.ReceiverCompat;
import app.anatomy.core.ResultListener;

import collect.FixedList;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.measurement.n3_2;
import com.google.android.gms.internal.play_billing.p_2;
import com.ixrivan.imaioswebandroid.utils.ResponseResult;

import app.content.ContentFetcher;

import fensator.library.application.FensaTorApplication;

import events.Preconditions;

import app.billing.BillingHandler;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import marker.AccessMarker;

import net.ixrivan.vetanatomy.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.viewer2.TaskDispatcher;

import verify.PurchaseVerifier;

/**
 * All static methods use the single static billingClient. It must first be set by the
 * three-argument constructor.
 */
public final class BillingHelper implements BillingSetupListener {
   public static BillingService billingClient;

   /**
    * Queries one product of type "subs". BillingHandler mode 12 handles the result with the given
    * activity.
    */
   public static void launchSubscription(Activity activity, String subscriptionId) {
      ProductQuery[] products = new ProductQuery[1];
      ProductQueryBuilder productBuilder = new ProductQueryBuilder(0);
      productBuilder.productId = subscriptionId;
      productBuilder.productType = "subs";
      products[0] = productBuilder.build();
      FixedList productList = new FixedList(Arrays.asList(products));
      ProductQueryParamsBuilder paramsBuilder = new ProductQueryParamsBuilder((AccessMarker)null);
      paramsBuilder.setProducts(productList);
      ProductQueryParams params = new ProductQueryParams(paramsBuilder);
      billingClient.queryProducts(params, new BillingHandler(activity, 12));
   }

   /**
    * The checks run in order, and each failure reports exactly one result to definition along with
    * a logged code. The call itself runs asynchronously with a 30 second timeout.
    */
   public static void consumePurchase(PurchaseParams purchase, TaskDispatcher definition) {
      if (!billingClient.isConnected()) {
         BillingResult disconnected = BillingResults.DISCONNECTED;
         billingClient.logger.p(Preconditions.failureEntry(2, 3, disconnected));
         definition.onPurchaseResult(disconnected);
      } else if (TextUtils.isEmpty(purchase.value)) {
         p_2.e("BillingClient", "Please provide a valid purchase token.");
         BillingResult invalidArgument = BillingResults.INVALID_ARGUMENT;
         billingClient.logger.p(Preconditions.failureEntry(26, 3, invalidArgument));
         definition.onPurchaseResult(invalidArgument);
      } else if (!billingClient.featureSupported) {
         BillingResult billingResult = BillingResults.FEATURE_NOT_SUPPORTED;
         billingClient.logger.p(Preconditions.failureEntry(27, 3, billingResult));
         definition.onPurchaseResult(billingResult);
      } else if (billingClient.runAsync(new BillingCall(billingClient, purchase, definition, 1), 30000L, new j_2(billingClient, definition, 6), billingClient.handler()) == null) {
         BillingResult error = billingClient.connectionError();
         billingClient.logger.p(Preconditions.failureEntry(25, 3, error));
         definition.onPurchaseResult(error);
      }

   }

   /**
    * Never returns null. The receipt is sent only when there is one or the user is not a guest;
    * otherwise the result is a success with a nothing-to-restore message.
    */
   public static ResponseResult restorePurchases(String base64PlayReceipt) {
      FensaTorApplication app = FensaTorApplication.instance;
      ResponseResult returnResult = new ResponseResult();
      UserSession updateUserSession = UserSession.getCurrent();
      if (base64PlayReceipt != null || !UserSession.isGuest()) {
         try {
            returnResult = ContentFetcher.sendReceipt(3, updateUserSession.token, updateUserSession.getUid(), base64PlayReceipt);
         } catch (IOException e) {
            returnResult.success = false;
            returnResult.body = e.getMessage();
            return returnResult;
         }

         UserSession currentSession = UserSession.getCurrent();
         if (!returnResult.success) {
            returnResult.body = returnResult.body == null ? app.getString(R.string.invalid_server_response) : returnResult.body;
         } else {
            String newline = System.getProperty("line.separator");
            StringBuilder resultMsg = new StringBuilder();
            int status = UserSession.computeAction(UserSession.getCurrent());
            // A status of 1 is treated as 2 for every uid except the one fixed value.
            if (status == 1 && !currentSession.getUid().equals("faaeb9be3bd98ed09f606fc16d144eca")) {
               status = 2;
            }

            // Only status 3 adds the success message.
            if (status == 3) {
               resultMsg.append(app.getString(R.string.restore_success));
            }

            if (resultMsg.length() > 0) {
               // The server body comes first, followed by the platform line separator.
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

   /**
    * Does nothing when no client exists or it is not connected.
    */
   public static void endConnection() {
      if (billingClient != null && billingClient.isConnected()) {
         billingClient.disconnect();
      }

   }

   public static void queryPurchases(String skuType, PurchasesListener listener) {
      PurchaseParams params = new PurchaseParams(0);
      params.value = skuType;
      billingClient.fetchPurchases(new PurchaseParams(params), listener);
   }

   /**
    * Without a network, failure is reported at once and the connection is closed. Otherwise
    * subscriptions are queried.
    */
   public static void checkSubscriptionStatus(ResultCallback resultCallback) {
      ResponseResult switchUserResult = new ResponseResult();
      FensaTorApplication app = FensaTorApplication.instance;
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
    * purchase qualifies only if a() returns 1 and its JSON packageName matches this app.
    */
   public static String buildReceiptJson(List<Purchase> purchases) throws JSONException {
      if (purchases.size() > 0) {
         String packageName = FensaTorApplication.instance.getPackageName();
         if (packageName != null) {
            JSONObject servicePayload = new JSONObject();
            servicePayload.put("packageName", packageName);
            JSONArray inAppPurchases = new JSONArray();

            for(Purchase purchase : purchases) {
               if (purchase.a() == 1) {
                  JSONObject purchaseJson = new JSONObject();
                  if (packageName.equals(purchase.c.optString("packageName"))) {
                     // Flag 2 is Base64.NO_WRAP, so the encoded strings contain no line breaks.
                     purchaseJson.put("receipt", Base64.encodeToString(purchase.a.getBytes(), 2));
                     purchaseJson.put("signature", purchase.b);
                     inAppPurchases.put(purchaseJson);
                  }
               }
            }

            inAppPurchases.length();
            if (inAppPurchases.length() > 0) {
               servicePayload.put("in_app", inAppPurchases);
               // Shape before encoding: {"packageName":..., "in_app":[{"receipt":...,
               // "signature":...}]}.
               return Base64.encodeToString(servicePayload.toString().getBytes(), 2);
            }
         }
      }

      return null;
   }

   /**
    * Verification runs through a fresh subscription query, whose result goes to PurchaseVerifier.
    */
   public static void verifyPurchase(Purchase purchaseRef, String packageName, StringCallback genericCallback, Activity activity) {
      FensaTorApplication app = FensaTorApplication.instance;
      PurchasesListener innerCallback = new PurchaseVerifier(packageName, genericCallback, purchaseRef, app, activity);
      queryPurchases("subs", innerCallback);
   }

   /**
    * Replaces the static client. A connected old client is disconnected first, even when the new
    * context turns out to be null.
    */
   public BillingHelper(Context context, ResultListener onSubscriptionQueryResult, BillingSetupListener onSetupListener) {
      if (billingClient != null && billingClient.isConnected()) {
         billingClient.disconnect();
      }

      if (context == null) {
         throw new IllegalArgumentException("Please provide a valid Context.");
      } else {
         billingClient = new BillingService(context, onSetupListener);
         // An already connected client reports OK without binding again.
         if (billingClient.isConnected()) {
            p_2.d("BillingClient", "Service connection is valid. No need to re-initialize.");
            billingClient.logger.q(Preconditions.successEntry(6));
            onSubscriptionQueryResult.onResult(BillingResults.OK);
         } else {
            int clientState = billingClient.state;
            // State 1 means connecting and 3 means closed; 0 is set again when setup fails.
            if (clientState == 1) {
               p_2.e("BillingClient", "Client is already in the process of connecting to billing service.");
               n3_2 logger = billingClient.logger;
               BillingResult connecting = BillingResults.CONNECTING;
               logger.p(Preconditions.failureEntry(37, 6, connecting));
               onSubscriptionQueryResult.onResult(connecting);
            } else if (billingClient.state == 3) {
               p_2.e("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
               n3_2 logger = billingClient.logger;
               BillingResult disconnected = BillingResults.DISCONNECTED;
               logger.p(Preconditions.failureEntry(38, 6, disconnected));
               onSubscriptionQueryResult.onResult(disconnected);
            } else {
               // The state is marked connecting before registering and binding, so another setup
               // call in the meantime sees state 1.
               billingClient.state = 1;
               n3_2 receiverHolder = billingClient.receiverHolder;
               IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
               filter.addAction("com.android.vending.billing.ALTERNATIVE_BILLING");
               PurchaseReceiver receiver = (PurchaseReceiver)receiverHolder.f;
               Context receiverContext = (Context)receiverHolder.d_3;
               // The purchase receiver is registered only once per receiver. API 33 and later go
               // through ReceiverCompat.
               if (!receiver.registered) {
                  if (Build.VERSION.SDK_INT >= 33) {
                     n3_2 owner = receiver.holder;
                     ReceiverCompat.register(receiverContext, (PurchaseReceiver)owner.f, filter);
                  } else {
                     n3_2 owner = receiver.holder;
                     receiverContext.registerReceiver((PurchaseReceiver)owner.f, filter);
                  }

                  receiver.registered = true;
               }

               p_2.d("BillingClient", "Starting in-app billing setup.");
               billingClient.connection = new BillingConnection(billingClient, onSubscriptionQueryResult);
               Intent queryIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
               queryIntent.setPackage("com.android.vending");
               // Error code reported when no usable billing service is found
               int errorCode = 1;
               // Only the first resolved service is used, and it must belong to
               // com.android.vending.
               List<ResolveInfo> services = billingClient.context.getPackageManager().queryIntentServices(queryIntent, 0);
               if (services != null && !services.isEmpty()) {
                  ResolveInfo resolveInfo = services.get(0);
                  if (resolveInfo.serviceInfo != null) {
                     ServiceInfo serviceInfo = resolveInfo.serviceInfo;
                     String servicePackage = serviceInfo.packageName;
                     String serviceName = serviceInfo.name;
                     if ("com.android.vending".equals(servicePackage) && serviceName != null) {
                        ComponentName component = new ComponentName(servicePackage, serviceName);
                        Intent bindIntent = new Intent(queryIntent);
                        bindIntent.setComponent(component);
                        bindIntent.putExtra("playBillingLibraryVersion", billingClient.libraryVersion);
                        // Flag 1 is Context.BIND_AUTO_CREATE. On success the result arrives later
                        // through BillingConnection.
                        if (billingClient.context.bindService(bindIntent, billingClient.connection, 1)) {
                           p_2.d("BillingClient", "Service was bonded successfully.");
                           return;
                        }

                        p_2.e("BillingClient", "Connection to Billing service is blocked.");
                        errorCode = 39;
                     } else {
                        p_2.e("BillingClient", "The device doesn't have valid Play Store.");
                        errorCode = 40;
                     }
                  }
               } else {
                  errorCode = 41;
               }

               // Every failed path resets the state so setup can be retried. The logged code is 41
               // when no service is found, 40 for a wrong package or missing name, 39 when binding
               // is refused, and 1 when serviceInfo is null.
               billingClient.state = 0;
               p_2.d("BillingClient", "Billing service unavailable on device.");
               n3_2 logger = billingClient.logger;
               BillingResult unavailable = BillingResults.UNAVAILABLE;
               logger.p(Preconditions.failureEntry(errorCode, 6, unavailable));
               onSubscriptionQueryResult.onResult(unavailable);
            }
         }
      }
   }

   @Override
   public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
   }

   /**
    * Leaves billingClient unchanged.
    */
   public BillingHelper() {
   }
}
