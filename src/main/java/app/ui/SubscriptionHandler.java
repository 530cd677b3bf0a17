package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.SubMenuBuilder;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.android.billingclient.api.ProductDetails;
import com.google.android.gms.internal.measurement.n3_2;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ixrivan.imaioswebandroid.utils.ResponseResult;

import app.analytics.Analytics;
import app.anatomy.core.BillingResult;
import app.anatomy.core.ProductDetailsListener;
import app.anatomy.core.PurchasesResponseListener;
import app.cardview.CardBackgroundImpl;
import app.cardview.RoundRectDrawable;
import app.database.DatabaseCallback;
import app.download.StatusListener;
import app.content.ContentFetcher;
import app.status.OperationStatus;
import app.support.BillingHelper;
import app.support.ResultCallback;
import app.support.StringCallback;
import app.support.UserSession;
import app.tasks.DelayedClickRunnable;
import app.transport.PrioritizedValue;
import app.transport.Priority;
import app.viewer2.BackgroundTask;
import app.viewer2.TaskDispatcher;

import fensator.library.activities.DataActivity;
import fensator.library.activities.ProgressUpdater;
import fensator.library.application.FensaTorApplication;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;

import net.ixrivan.vetanatomy.R;

import org.json.JSONException;

/**
 * One class serves many unrelated callback roles, and the constructor plus mode decide which one
 * applies. Each method casts target to the single type its role expects, so calling a method meant
 * for another role throws ClassCastException.
 */
public class SubscriptionHandler implements ResultCallback, RefreshCallback, StringCallback, ProductDetailsListener,
        PurchasesResponseListener, AccessibilityViewCommand, MenuPresenter.Callback, MenuBuilder.Callback, androidx.appcompat.widget.e1_2,
        CardBackgroundImpl, Marker, DatabaseCallback, StatusListener {
    public int mode;
    public Object target;

    public SubscriptionHandler(int mode, Object[] objects) {
        this.mode = mode;
        this.target = objects;
    }

    public static SubscriptionHandler create() {
        return new SubscriptionHandler(5);
    }

    /**
     * The argument only chooses the target: 5 gives Priority.DEFAULT, anything else
     * OperationStatus.SUCCESS. The mode field itself is not assigned here and keeps its default of
     * 0.
     */
    public SubscriptionHandler(int mode) {
        if (mode != 5) {
            target = OperationStatus.SUCCESS;
        } else {
            target = Priority.DEFAULT;
        }
    }

    public SubscriptionHandler() {
        mode = 0;
        target = new RectF();
    }

    /**
     * The builder resolves the dialog theme from the context and wraps the context in it; the
     * dialog created in createDialog uses the same theme.
     */
    public SubscriptionHandler(Context context) {
        target = new androidx.appcompat.app.AlertDialog.Builder(context);
    }

    public SubscriptionHandler(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * Only valid when target is a Priority, which from the int constructor means it was called
     * with 5.
     */
    public PrioritizedValue createBillingFlow() {
        return new PrioritizedValue(mode, (Priority) target);
    }

    @Override
    public void dismissDialog() {
        ((StructureDialogFragment) target).dismiss();
    }

    /**
     * Copies the parameters held in target onto the dialog's controller. A custom title view takes
     * the place of both the title text and the icon; those two are applied only when it is absent.
     */
    public androidx.appcompat.app.AlertDialog createDialog() {
        return ((androidx.appcompat.app.AlertDialog.Builder) target).create();
    }

    public void setCancelable(boolean cancelable) {
        ((androidx.appcompat.app.AlertDialog.Builder) target).setCancelable(cancelable);
    }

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

    public void setTitle(int titleId) {
        ((androidx.appcompat.app.AlertDialog.Builder) target).setTitle(titleId);
    }

    public void setTitle(String title) {
        ((androidx.appcompat.app.AlertDialog.Builder) target).setTitle(title);
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        // Closing a submenu also closes its root menu before the close is forwarded to the
        // callback.
        if (menu instanceof SubMenuBuilder) {
            menu.getRootMenu().close(false);
        }
        MenuPresenter.Callback callback = ((androidx.appcompat.view.menu.BaseMenuPresenter) target).getCallback();
        if (callback != null) {
            callback.onCloseMenu(menu, allMenusAreClosing);
        }
    }

    @Override
    public ColorStateList getCardBackgroundColor(n3_2 cardHolder) {
        return ((RoundRectDrawable) cardHolder.d_3).background;
    }

    @Override
    public void onPreventCornerOverlapChanged(n3_2 cardHolder) {
        // The drawable must already have been stored by initCard; otherwise this cast fails on
        // null.
        RoundRectDrawable backgroundDrawable = (RoundRectDrawable) cardHolder.d_3;
        backgroundDrawable.addPaddingForCorners = ((CardView) cardHolder.f).getPreventCornerOverlap();
        backgroundDrawable.invalidateSelf();
        updatePadding(cardHolder);
    }

    @Override
    public void initCard(n3_2 cardHolder, Context context, ColorStateList backgroundColor, float radius, float elevation, float maxElevation) {
        // The drawable is stored in the holder before updatePadding runs, because updatePadding
        // reads it back from there.
        RoundRectDrawable backgroundDrawable = new RoundRectDrawable(context.getResources(), backgroundColor,
                radius, elevation, maxElevation);
        backgroundDrawable.addPaddingForCorners = ((CardView) cardHolder.f).getPreventCornerOverlap();
        backgroundDrawable.invalidateSelf();
        cardHolder.d_3 = backgroundDrawable;
        ((CardView) cardHolder.f).setBackgroundDrawable(backgroundDrawable);
        updatePadding(cardHolder);
    }

    @Override
    public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        ((BottomSheetBehavior) target).setState(mode);
        return true;
    }

    @Override
    public void onResult(ResponseResult responseResult) {
        ((PlayStoreSetupListener) target).owner.applyResult(responseResult);
    }

    /**
     * Minimum sizes are rounded up with ceil and only ever raised, never lowered: they change only
     * when larger than the card's stored values f and g. The drawable's padding then becomes the
     * card's content padding.
     */
    @Override
    public void updatePadding(n3_2 cardHolder) {
        Rect r = new Rect();
        ((RoundRectDrawable) cardHolder.d_3).getPadding(r);
        int minWidth = (int) Math.ceil(getMinWidth(cardHolder));
        int minHeight = (int) Math.ceil(getMinHeight(cardHolder));
        CardView cardView = (CardView) cardHolder.f;
        if (minWidth > cardView.f) {
            CardView.b(cardView, minWidth);
        }
        CardView cardView2 = (CardView) cardHolder.f;
        if (minHeight > cardView2.g) {
            CardView.c(cardView2, minHeight);
        }
        cardHolder.i(r.left, r.top, r.right, r.bottom);
    }

    /**
     * Progress may arrive off the UI thread, so the update is posted through runOnUiThread on the
     * activity reached through the nested targets.
     */
    @Override
    public void onResult(Integer percent) {
        ((DataActivity) ((BackgroundTask) ((SubscriptionHandler) ((DelayedClickRunnable) target).owner).target).target)
                .runOnUiThread(new ProgressUpdater(this, percent));
    }

    /**
     * Returns the drawable's raw shadow size, not its corner radius.
     */
    @Override
    public float getRadius(n3_2 cardHolder) {
        return ((RoundRectDrawable) cardHolder.d_3).rawShadowSize;
    }

    @Override
    public float getElevation(n3_2 cardHolder) {
        // Returns the raw maximum shadow size.
        return ((RoundRectDrawable) cardHolder.d_3).rawMaxShadowSize;
    }

    @Override
    public void setCardColor(n3_2 cardHolder, ColorStateList backgroundColor) {
        RoundRectDrawable backgroundDrawable = (RoundRectDrawable) cardHolder.d_3;
        backgroundDrawable.setColor(backgroundColor);
        backgroundDrawable.invalidateSelf();
    }

    @Override
    public void onStatusChanged(String status, boolean isInternal) {
        // A status that is not internal is dropped and replaced by null before the background work
        // starts.
        if (!isInternal) {
            status = null;
        }
        new Thread(new DelayedClickRunnable(8, this, status)).start();
    }

    @Override
    public void onError(int code) {
    }

    @Override
    public void onProductDetails(BillingResult billingResult, ArrayList list) {
        // 0 is the Play Billing OK response code. Every other code ends the connection and shows
        // an error.
        if (billingResult.responseCode == 0) {
            // An empty list skips pricing. The connection is still ended and the refresh still
            // posted.
            if (list.size() != 0) {
                SubscriptionHandler subscriptionHandler = (SubscriptionHandler) target;
                if (((SubscriptionConnector) subscriptionHandler.target).host.monthlyPeriod != null) {
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        ProductDetails product = (ProductDetails) it.next();
                        if (product.getProductId().equals(((SubscriptionConnector) subscriptionHandler.target).host.monthlyPeriod)) {
                            List<ProductDetails.SubscriptionOfferDetails> offerDetails = product.getSubscriptionOfferDetails();
                            // Only products with exactly one offer are priced, from the first
                            // pricing phase of that offer.
                            if (offerDetails != null && offerDetails.size() == 1) {
                                ProductDetails.SubscriptionOfferDetails offer = offerDetails.get(0);
                                ((SubscriptionConnector) subscriptionHandler.target).host.monthlyPrice =
                                        offer.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                            }
                        }
                    }
                }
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
                                    // The yearly price is turned into micros per month. Example:
                                    // 59_880_000 micros gives 59.88 / 12 = 4.99, formatted in the
                                    // phase's currency with the default locale.
                                    Double monthlyEquivalent = Double.valueOf(Long.valueOf(pricingPhase.getPriceAmountMicros()).longValue()) / 1E06 / 12.0;
                                    NumberFormat currencyInstance = NumberFormat.getCurrencyInstance();
                                    currencyInstance.setMaximumFractionDigits(2);
                                    Currency instance = Currency.getInstance(pricingPhase.getPriceCurrencyCode());
                                    currencyInstance.setCurrency(instance);
                                    ((SubscriptionConnector) ((SubscriptionHandler) target).target).host.comparisonText = currencyInstance.format(monthlyEquivalent) + " / " + FensaTorApplication.instance.getString(R.string.month);
                                } catch (Exception e) {
                                    // If the currency code or formatting fails, only the monthly
                                    // equivalent is cleared; the yearly price set above is kept.
                                    Analytics.reportException(e, "Monthly price equivalent failed", false, "None", -1);
                                    ((SubscriptionConnector) subscriptionHandler.target).host.comparisonText = null;
                                }
                            }
                        }
                    }
                }
            }
            BillingHelper.endConnection();
            ((SubscriptionConnector) ((SubscriptionHandler) target).target).host.loading = false;
            // The posted runnable runs on the main thread after loading has been reset.
            new Handler(Looper.getMainLooper()).post(new androidx.activity.b_2(this, 23));
            return;
        }
        BillingHelper.endConnection();
        ((SubscriptionConnector) ((SubscriptionHandler) target).target).host.showError("Could not connect to PlayStore!");
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        boolean itemHandled;
        switch (mode) {
            case 1:
                boolean handled = false;
                // Mode 1: the toolbar's own handler gets the item first, and the activity callback
                // is asked only when it declines.
                ActionMenuView.OnMenuItemClickListener clickListener = ((ActionMenuView) target).mOnMenuItemClickListener;
                if (clickListener != null) {
                    androidx.appcompat.widget.h4_2 toolbarListener = (androidx.appcompat.widget.h4_2) clickListener;
                    Toolbar toolbar = toolbarListener.c;
                    itemHandled = toolbar.mMenuHostHelper.onMenuItemSelected(item);
                    if (!itemHandled) {
                        Toolbar.OnMenuItemClickListener callback = toolbar.mOnMenuItemClickListener;
                        itemHandled = callback != null ? ((androidx.appcompat.app.x0_2) callback).c.b.onMenuItemSelected(0, item) : false;
                    }
                    if (itemHandled) {
                        handled = true;
                    }
                }
                return handled;
            default:
                androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener listener = ((androidx.appcompat.widget.PopupMenu) target).mMenuItemClickListener;
                return listener != null && listener.onMenuItemClick(item);
        }
    }

    @Override
    public void initListener() {
        // Installs a mode-2 instance wrapping this one as the static helper shared by every
        // RoundRectDrawable.
        RoundRectDrawable.roundRectHelper = new SubscriptionHandler(this, 2);
    }

    @Override
    public void onCardReset(n3_2 cardHolder) {
    }

    /**
     * The width allows for the full shadow on each side. Example: max shadow 4, corner 8, inset 1
     * gives content = max(4, 2 + 9) * 2 = 22, and a total of (4 + 1) * 2 + 22 = 32.
     */
    @Override
    public float getMinWidth(n3_2 cardHolder) {
        RoundRectDrawable backgroundDrawable = (RoundRectDrawable) cardHolder.d_3;
        float maxShadowSize = backgroundDrawable.rawMaxShadowSize;
        float cornerRadius = backgroundDrawable.cornerRadius;
        float insetShadow = backgroundDrawable.insetShadow;
        float content = Math.max(maxShadowSize, maxShadowSize / 2.0f + (cornerRadius + insetShadow)) * 2.0f;
        return (backgroundDrawable.rawMaxShadowSize + insetShadow) * 2.0f + content;
    }

    /**
     * The height uses 1.5 times the shadow, since the vertical shadow is larger. With the same
     * values, content = max(4, 3 + 9) * 2 = 24, and the total is (6 + 1) * 2 + 24 = 38.
     */
    @Override
    public float getMinHeight(n3_2 cardHolder) {
        RoundRectDrawable backgroundDrawable = (RoundRectDrawable) cardHolder.d_3;
        float maxShadowSize = backgroundDrawable.rawMaxShadowSize;
        float cornerRadius = backgroundDrawable.cornerRadius;
        float insetShadow = backgroundDrawable.insetShadow;
        float content = Math.max(maxShadowSize, maxShadowSize * 1.5f / 2.0f + (cornerRadius + insetShadow)) * 2.0f;
        return (backgroundDrawable.rawMaxShadowSize * 1.5f + insetShadow) * 2.0f + content;
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {
        switch (mode) {
            case 1:
                MenuBuilder.Callback callback = ((ActionMenuView) target).mMenuBuilderCallback;
                if (callback != null) {
                    callback.onMenuModeChange(menu);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder subMenu) {
        boolean handled = false;
        // The presenter's own menu is never reported as selected here.
        if (subMenu == ((androidx.appcompat.view.menu.BaseMenuPresenter) target).mMenu) {
            return false;
        }
        MenuPresenter.Callback callback = ((androidx.appcompat.view.menu.BaseMenuPresenter) target).getCallback();
        if (callback != null) {
            handled = callback.onOpenSubMenu(subMenu);
        }
        return handled;
    }

    @Override
    public void setCardRadiusOnly(n3_2 cardHolder, float radius) {
        RoundRectDrawable backgroundDrawable = (RoundRectDrawable) cardHolder.d_3;
        // Changes only the raw shadow size and keeps the maximum. Padding is not recomputed here,
        // unlike setCardRadius.
        backgroundDrawable.setShadowSize(radius, backgroundDrawable.rawMaxShadowSize);
    }

    @Override
    public float getCardElevation(n3_2 cardHolder) {
        // Returns the drawable's corner radius.
        return ((RoundRectDrawable) cardHolder.d_3).cornerRadius;
    }

    /**
     * Every early return below ends the billing connection first, so no error path leaves it open.
     */
    @Override
    public void onPurchasesResponse(BillingResult billingResult, List list) {
        if (billingResult.responseCode == 0) {
            String receiptJson;
            try {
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
                    result = ContentFetcher.sendReceipt(3, session.token, session.getUid(), receiptJson);
                } catch (IOException exception2) {
                    exception2.getMessage();
                    ((SubscriptionConnector) target).host.showError(exception2.getMessage());
                    BillingHelper.endConnection();
                    return;
                }
                UserSession.getCurrent();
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
                // Access level 3 stops the flow with the "already premium" message, and no
                // products are queried.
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
                Log.e("AvailableSubscription", "Error: " + e.getMessage());
                Analytics.reportException(e, "Exception in availableSubscription check", false, "None", -1);
                ((SubscriptionConnector) target).host.showError(((SubscriptionConnector) target).host.getString(R.string.unknown_error) + " " + e.getMessage());
                BillingHelper.endConnection();
                return;
            }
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
            BillingHelper.queryProductDetails("subs", subscriptionIds, listener);
            return;
        }
        BillingHelper.endConnection();
        ((SubscriptionConnector) target).host.showError("Could not connect to PlayStore!");
    }

    @Override
    public void onResult(String message) {
        switch (mode) {
            // In mode 6 the PurchaseListener sits behind the TaskDispatcher's callback. In every
            // other mode target is the PurchaseListener itself.
            case 6:
                ((PurchaseListener) ((TaskDispatcher) target).callback).owner.showError(message);
                BillingHelper.endConnection();
                return;
            default:
                ((PurchaseListener) target).owner.showError(message);
                BillingHelper.endConnection();
                return;
        }
    }

    @Override
    public void onCancel(int code) {
    }

    @Override
    public void setCardElevation(n3_2 cardHolder, float elevation) {
        RoundRectDrawable backgroundDrawable = (RoundRectDrawable) cardHolder.d_3;
        // Negative values are rejected. Others are rounded to the nearest whole number (2.4
        // becomes 2, 2.5 becomes 3) and stored as the corner radius.
        if (elevation < 0.0f) {
            throw new IllegalArgumentException("Invalid radius " + elevation + ". Must be >= 0");
        } else {
            float f = (float) ((int) (elevation + 0.5f));
            // The drawable is marked dirty and redrawn only when the rounded value changes.
            // Padding is recomputed every time.
            if (backgroundDrawable.cornerRadius != f) {
                backgroundDrawable.cornerRadius = f;
                backgroundDrawable.dirty = true;
                backgroundDrawable.invalidateSelf();
            }
            updatePadding(cardHolder);
        }
    }

    @Override
    public void setCardRadius(n3_2 cardHolder, float radius) {
        RoundRectDrawable backgroundDrawable = (RoundRectDrawable) cardHolder.d_3;
        // Sets the maximum shadow size while keeping the raw shadow size, then recomputes padding
        // because the minimum size depends on it.
        backgroundDrawable.setShadowSize(backgroundDrawable.rawShadowSize, radius);
        updatePadding(cardHolder);
    }
}
