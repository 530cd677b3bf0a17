/*
 * Serves as the callback object for several unrelated jobs: resizing the viewer's side panel,
 * three database jobs chosen by kind, and billing results for acknowledging, reporting and
 * restoring subscriptions. Every callback reads the same three fields, but each expects different
 * types in them, so the caller must fill them with what the callback it will trigger needs.
 * onAcknowledgeResult hands this instance on to a SubscriptionHandler, and onPurchasesResponse
 * passes it to a WorkerThread on failure, so those paths reuse the same fields.
 */
package app.viewer2;

import app.ui.SubscriptionHandler;
import app.ui.RefreshCallback;
import app.ui.PurchaseListener;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintSet;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixrivan.imaioswebandroid.utils.ResponseResult;

import fensator.library.activities.ViewerActivity;
import fensator.library.application.FensaTorApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.ixrivan.vetanatomy.R;
import net.sqlcipher.database.SQLiteStatement;

import org.json.JSONException;

import app.database.ModuleSaveCallback;
import app.database.DatabaseGateway;
import app.database.ConflictAlgorithm;
import app.database.UserDatabase;
import app.anatomy.core.BillingResult;
import app.anatomy.core.ProductDetailsListener;
import app.anatomy.core.PurchasesResponseListener;
import app.support.BillingHelper;
import app.support.ResultCallback;
import app.billing.PurchaseHolder;
import app.images.ImageRecord;
import app.analytics.Analytics;
import app.threads.WorkerThread;

/**
 * One dispatcher whose behaviour depends on the constructor that filled kind, target and argument.
 * Each callback casts target and argument to the types its own use expects, so calling a callback
 * on an instance built for another use fails with ClassCastException. (The reducer combiner and
 * the HTTP-client callbacks that the libraries had merged in here are those libraries' own code.)
 */
public final class TaskDispatcher implements RefreshCallback, ModuleSaveCallback, ProductDetailsListener, PurchasesResponseListener {
   public final int kind;
   public final Object argument;
   public final Object target;

   /**
    * Both constructors fill the same three fields and differ only in parameter order.
    */
   public TaskDispatcher(int kind, Object target, Object argument) {
      this.kind = kind;
      this.target = target;
      this.argument = argument;
   }

   public TaskDispatcher(Object argument, Object target, int kind) {
      this.kind = kind;
      this.argument = argument;
      this.target = target;
   }

   @Override
   public final void onRefresh() {
      // This callback expects the viewer activity as target and its DisplayMetrics as argument.
      ViewerActivity activity = (ViewerActivity)this.target;
      // A hidden panel is restored and its toggle shown before the side panel is marked closed.
      if (activity.panelHidden) {
         activity.panelHidden = false;
         activity.restorePanel();
         activity.panelToggle.setVisibility(View.VISIBLE);
      }

      activity.sidePanelOpen = false;
      ConstraintSet constraintSet = new ConstraintSet();
      constraintSet.clone(activity.rootLayout);
      DisplayMetrics metrics = (DisplayMetrics)this.argument;
      // Screens up to 800dp wide give all the weight to the viewer
      if ((float)metrics.widthPixels <= metrics.density * 800.0F) {
         constraintSet.constrainPercentWidth(R.id.container, 0.0F);
         constraintSet.constrainPercentWidth(R.id.viewer_container, 1.0F);
      } else {
         // 0 dip always converts to 0 pixels.
         int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.0F, activity.getResources().getDisplayMetrics());
         // Wide screens keep their percent constraints and only get the container's layout width
         // set to the converted 0 px.
         constraintSet.getConstraint(R.id.container).layout.mWidth = width;
      }

      // The delayed transition has to begin before applyTo so the constraint change is captured
      // and animated; applying first would jump straight to the end state.
      androidx.transition.TransitionManager.beginDelayedTransition(activity.rootLayout, activity.buildPanelTransition());
      constraintSet.applyTo(activity.rootLayout);
   }

   @Override
   public final void execute() {
      int kind = this.kind;
      Object target = this.target;
      Object argument = this.argument;
      // Case 1 expects the gateway as argument; case 2 expects the image list as target and the
      // gateway as argument; every other kind expects bookmark ids as argument and the gateway as
      // target.
      switch(kind) {
      case 1: {
         // Restore the saved module order; modules without one fall back to their region order
         HashMap<String, Integer> savedOrder = new HashMap<>();
         Cursor savedCursor = ((UserDatabase)FensaTorApplication.getCloudService()).rawQuery2("SELECT * FROM ModuleSave", null);
         try {
            int codeIndex = savedCursor.getColumnIndex("ixrivan_code");
            int orderIndex = savedCursor.getColumnIndex("sort_order");

            while(savedCursor.moveToNext()) {
               savedOrder.put(savedCursor.getString(codeIndex), savedCursor.getInt(orderIndex));
            }
         } finally {
            // Close errors are swallowed so they cannot replace an exception thrown by the loop.
            try {
               savedCursor.close();
            } catch (Exception e) {
            }
         }

         Cursor moduleCursor = ((DatabaseGateway)argument).rawQuery2("SELECT _id,ixrivan_code,sort_order FROM module ORDER BY sort_order", null);
         try {
            int codeIndex = moduleCursor.getColumnIndex("ixrivan_code");
            // One ContentValues serves every row, since put replaces its single sort_order key
            // each time.
            ContentValues values = new ContentValues(1);

            while(moduleCursor.moveToNext()) {
               String code = moduleCursor.getString(codeIndex);
               Integer sortOrder = savedOrder.get(code);
               // Example: a module whose code was saved with order 3 is updated to sort_order 3,
               // while a module absent from ModuleSave gets its region_sort_order copied into
               // sort_order.
               if (sortOrder == null) {
                  Cursor updateCursor = ((DatabaseGateway)argument).rawQuery2("UPDATE module SET sort_order = region_sort_order WHERE ixrivan_code = ?", new String[]{code});
                  try {
                     updateCursor.moveToFirst();
                  } finally {
                     if (updateCursor != null) {
                        try {
                           updateCursor.close();
                        } catch (Exception e) {
                           e.printStackTrace();
                        }
                     }
                  }
                  continue;
               }

               // With conflicts ignored, a row whose update would break a constraint keeps its old
               // order.
               values.put("sort_order", sortOrder);
               ((DatabaseGateway)argument).updateWithConflict("module", values, "ixrivan_code = ?", new String[]{code}, ((DatabaseGateway)argument).toConflictValue(ConflictAlgorithm.CONFLICT_IGNORE));
            }
         } finally {
            try {
               moduleCursor.close();
            } catch (Exception e) {
            }
         }
         return;
      }
      case 2: {
         // One compiled statement is rebound and run for each image, so the SQL is compiled once;
         // an empty list runs nothing.
         SQLiteStatement statement = ((DatabaseGateway)argument).compileStatement("UPDATE image SET downloaded=1 WHERE module_ixrivan_code=? AND contrast=? AND sort_order=? AND version=?");

         try {
            for (ImageRecord image : (ArrayList<ImageRecord>)target) {
               // Bind indexes are 1-based and follow the placeholders: code, contrast, sort order,
               // version.
               statement.bindString(1, image.moduleCode);
               statement.bindString(2, image.contrast);
               statement.bindLong(3, image.sortOrder);
               statement.bindLong(4, image.version);
               statement.execute();
            }
         } finally {
            // If an execute call throws partway, the statement is still closed and rows handled
            // before it stay marked.
            statement.close();
         }

         return;
      }
      default: {
         // Each id gets its own delete call; an empty array deletes nothing.
         long[] ids = (long[])argument;
         int length = ids.length;

         for(int i = 0; i < length; ++i) {
            ((DatabaseGateway)target).deleteRows("bookmarks", "_id = ?", new String[]{String.valueOf(ids[i])});
         }
         return;
      }
      }
   }

   /**
    * On response code 0, verifies the purchase in argument against the SKU under SKU_ARG in the
    * owner fragment's arguments, with the fragment's activity; any other code only ends the
    * billing connection.
    */
   public final void onAcknowledgeResult(BillingResult result) {
      if (result.responseCode == 0) {
         Purchase purchase = (Purchase)this.argument;
         BillingHelper.verifyPurchase(purchase, ((PurchaseListener)this.target).owner.getArguments().getString("SKU_ARG"), new SubscriptionHandler(this, 6), ((PurchaseListener)this.target).owner.getActivity());
      } else {
         BillingHelper.endConnection();
      }
   }

   @Override
   public final void onProductDetails(BillingResult result, ArrayList list) {
      // argument holds the SKU being reported, and target a PurchaseHolder whose purchase supplies
      // the order id.
      int responseCode = result.responseCode;
      Object argument = this.argument;
      if (responseCode == 0) {
         // Products other than the SKU are skipped, as are products with no subscription offers or
         // more than one.
         for (ProductDetails details : (ArrayList<ProductDetails>)list) {
            String sku = (String)argument;
            if (sku.equals(details.getProductId())) {
               List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
               if (offers != null && offers.size() == 1) {
                  // Only the first pricing phase of the single offer is reported.
                  ProductDetails.PricingPhase pricing = offers.get(0).getPricingPhases().getPricingPhaseList().get(0);
                  long priceMicros = pricing.getPriceAmountMicros();
                  String currency = pricing.getPriceCurrencyCode();
                  if (currency != null) {
                     // Micros divide by one million: 4,990,000 micros becomes 4.99.
                     double price = priceMicros / 1E06;
                     try {
                        String orderId = ((Purchase)((PurchaseHolder)this.target).purchase).getOrderId();
                        // An empty order id is sent as a null transaction_id rather than an empty
                        // string.
                        if (TextUtils.isEmpty(orderId)) {
                           orderId = null;
                        }

                        Bundle bundle = new Bundle();
                        bundle.putString("item_id", sku);
                        bundle.putString("currency", currency);
                        bundle.putDouble("value", price);
                        bundle.putString("transaction_id", orderId);
                        FirebaseAnalytics.getInstance(FensaTorApplication.instance).logEvent("purchase", bundle);
                     } catch (Exception e) {
                        e.printStackTrace();
                        Analytics.reportException(e, "Reporting subscription failed", false, null, -1);
                     }
                     // After a logged purchase the loop moves to the next product; the error
                     // report below runs only when the currency is null.
                     continue;
                  }

                  Analytics.reportError("Reporting subscription of " + sku + " fail: Missing price details: " + priceMicros + " OR " + currency, null);
               }
            }
         }
      } else {
         // A non-zero response code is reported as missing SKU details, whatever the list holds.
         Analytics.reportError("Reporting subscription of " + (String)argument + " fail: Missing sku details", null);
      }

   }

   @Override
   public final void onPurchasesResponse(BillingResult result, List list) {
      Object target = this.target;
      // This path expects a ResponseResult as argument and a ResultCallback as target.
      if (result.responseCode == 0) {
         String purchasesJson;
         try {
            // The receipt JSON is built before any acknowledgement, so a JSON failure reports
            // invalid_server_response and ends the connection with nothing acknowledged.
            purchasesJson = BillingHelper.buildReceiptJson(list);
         } catch (JSONException e) {
            ResponseResult response = (ResponseResult)this.argument;
            response.success = false;
            response.body = FensaTorApplication.instance.getString(R.string.invalid_server_response);
            ((ResultCallback)target).onResult(response);
            BillingHelper.endConnection();
            return;
         }

         // Acknowledge every purchase that is not acknowledged yet
         for (Purchase purchase : (List<Purchase>)list) {
            if (!purchase.isAcknowledged()) {
               String token = purchase.getPurchaseToken();
               // A null token throws out of the callback before the restore, the result delivery
               // and endConnection below.
               if (token == null) {
                  throw new IllegalArgumentException("Purchase token must be set");
               }

               AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build();
               // The acknowledge parameters go to consumePurchase with a null listener, so no
               // result of this call is waited for.
               BillingHelper.consumePurchase(params, null);
            }
         }

         // The restore uses the JSON built from the full list, including purchases just sent for
         // acknowledgement.
         ResponseResult response = BillingHelper.restorePurchases(purchasesJson);
         ((ResultCallback)target).onResult(response);
         BillingHelper.endConnection();
      } else {
         (new WorkerThread(this, 1)).start();
      }
   }
}
