package app.analytics;

import android.content.Context;
import android.os.Bundle;
import app.anatomy.core.BillingResult;
import app.anatomy.core.ResultListener;
import app.billing.BillingHandler;
import app.download.StatusListener;
import app.support.BillingHelper;
import app.viewer.Options;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Two roles under one name, as its callers use it: the holder of the analytics instance and the
 * signed-in user's id, and the first step of the billing receipt lookup, which queries the owned
 * subscriptions once the store is connected and hands the receipt to the status listener.
 */
public final class AnalyticsHolder implements ResultListener {
    public final Object firebaseAnalytics;
    public final String userId;
    public final StatusListener statusListener;

    public AnalyticsHolder(FirebaseAnalytics firebaseAnalytics, String userId) {
        this.firebaseAnalytics = firebaseAnalytics;
        this.userId = userId;
        this.statusListener = null;
        firebaseAnalytics.setUserId(userId);
    }

    public AnalyticsHolder(StatusListener statusListener) {
        this.firebaseAnalytics = null;
        this.userId = null;
        this.statusListener = statusListener;
    }

    /**
     * The parameters every event carries: the event's source and the user's access.
     */
    public static Bundle buildParams(Context context, Object event, Options userAccess) {
        Bundle params = new Bundle();
        if (event != null) {
            params.putString("event", String.valueOf(event));
        }
        if (userAccess != null) {
            params.putInt("access_level", userAccess.level);
        }
        return params;
    }

    @Override
    public void onResult(BillingResult billingResult) {
        if (billingResult.responseCode == 0) {
            // BillingHandler kind 10 reports the receipt and ends the connection.
            BillingHelper.queryPurchases("subs", new BillingHandler(this, 10));
            return;
        }
        if (this.statusListener != null) {
            this.statusListener.onStatusChanged(null, false);
        }
        BillingHelper.endConnection();
    }

    @Override
    public void onDone() {
    }
}
