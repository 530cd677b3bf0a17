/*
 * Sends app usage to Google Analytics through one Tracker that initialize creates on first call,
 * and which must exist before any track or send method runs, since each of them dereferences it.
 * Screen methods put the screen name on the shared tracker, while custom dimensions go onto each
 * hit's builder through TrackingHelper. Exceptions are turned into text by the nested parser,
 * which gives the root-cause class, a chosen stack frame and an optional message. The same parser
 * is used by trackException and by the uncaught-exception handler that initialize installs.
 * Purchases are sent both as an ecommerce event to Google Analytics and as an event to Firebase
 * Analytics.
 */
package fensator.library.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.firebase.analytics.FirebaseAnalytics;

import core.tracking.base.AnalyticsTracker;

import fensator.library.application.FensaTorApplication;

import java.util.ArrayList;
import java.util.Collection;

import net.ixrivan.vetanatomy.R;

import shared.tracking.TrackingHelper;

/**
 * Implements Google Analytics tracking
 */
public class GoogleAnalyticsTracker extends AnalyticsTracker {

    /**
     * Static, so every instance shares it; createExceptionReporter fills it on its first call and
     * reuses it after that.
     */
    public static Collection<String> reportedPackages;

    public Tracker tracker = null;

    public String userType = "GUEST";

    public String userId = null;

    @Override
    public void initialize(Context context) {
        // A repeat call keeps the existing tracker and does not wrap the default
        // uncaught-exception handler a second time.
        if (tracker == null) {
            trackerConfigured = false;
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            // With dry run off, hits are actually dispatched rather than only processed locally.
            analytics.setDryRun(false);
            tracker = analytics.newTracker(R.xml.default_tracker);
            // Must follow the tracker assignment, because the ExceptionReporter is built around
            // this tracker.
            installExceptionHandler(context);
        }
    }

    public boolean trackerConfigured = false;

    @Override
    public void trackApplicationStart() {
        HitBuilders.EventBuilder trackingData = new HitBuilders.EventBuilder("Navigation", "Start e-Anatomy");
        tracker.send(trackingData.build());
    }

    @Override
    public void trackScreen(String currentScreenName) {
        // Send a screen view.
        HitBuilders.HitBuilder<HitBuilders.ScreenViewBuilder> trackingDataBuilder = new HitBuilders.ScreenViewBuilder();
        // Setting "&cd" on the tracker rather than on the builder keeps this screen name on every
        // later hit from the tracker, until another screen call replaces it.
        tracker.set("&cd", currentScreenName);
        tracker.send(trackingDataBuilder.build());
    }

    @Override
    public void sendScreenView(String screenName) {
        // Send a screen view.
        HitBuilders.HitBuilder<HitBuilders.ScreenViewBuilder> trackingDataBuilder = new HitBuilders.ScreenViewBuilder();
        // Works the same way as trackScreen: the name stays on the tracker for later hits.
        tracker.set("&cd", screenName);
        tracker.send(trackingDataBuilder.build());
    }

    @Override
    public void trackProductScreen(String screenName, String productUniqueId, Integer screenOrientation) {
        HitBuilders.HitBuilder<HitBuilders.ScreenViewBuilder> event = new HitBuilders.ScreenViewBuilder();
        // Dimensions apply to this hit only, while the screen name set next persists on the
        // tracker.
        TrackingHelper.addCustomDimensions(this, event, productUniqueId, screenOrientation);
        tracker.set("&cd", screenName);
        tracker.send(event.build());
    }

    @Override
    public void trackException(Context context, Exception e, String logMessage, boolean fatal, String productUniqueId) {
        // The parser gets a null message, so no {…} part is added, e.g. "Load failed :
        // java.io.IOException (@fensator.library.Foo:load:42)".
        String defaultExceptionDescription = logMessage + " : " + createExceptionReporter(context).getDescription(null, e);
        sendException(defaultExceptionDescription, fatal, productUniqueId);
    }

    @Override
    public void sendException(String exceptionDescription, boolean fatal, String productUniqueId) {
        HitBuilders.ExceptionBuilder trackingBuilder = new HitBuilders.ExceptionBuilder();
        trackingBuilder.set("&exd", exceptionDescription);
        trackingBuilder.setFatal(fatal);
        // If adding the dimensions fails, the stack trace is printed and the exception hit is
        // still sent, only without them.
        try {
            TrackingHelper.addCustomDimensions(this, trackingBuilder, productUniqueId, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tracker.send(trackingBuilder.build());
    }


    @Override
    public void trackEvent(String category, String action, String label, Long value,
                           String productUniqueId,
                           Integer screenOrientation) {
        HitBuilders.EventBuilder trackingBuilder = new HitBuilders.EventBuilder(category, action);

        // A null label or value leaves that field off the hit; a value of 5L is sent as the string
        // "5".
        if (label != null) {
            trackingBuilder.set("&el", label);
        }
        if (value != null) {
            trackingBuilder.set("&ev", Long.toString(value));
        }
        TrackingHelper.addCustomDimensions(this, trackingBuilder, productUniqueId, screenOrientation);

        tracker.send(trackingBuilder.build());
    }

    @Override
    public void trackPurchase(String skuId, String skuName, double price, String currency) {
        // Describe the purchased product
        Product googleAnalytics = new Product();
        googleAnalytics.setId(skuId);
        googleAnalytics.setName(skuId);
        googleAnalytics.setCategory("Subscription");
        googleAnalytics.setPrice(price);
        googleAnalytics.setQuantity(1);
        // Describe the transaction
        ProductAction purchase = new ProductAction("purchase");
        purchase.setTransactionId(skuName);
        purchase.setTransactionAffiliation("Google Play");
        purchase.setTransactionRevenue(price);

        // Build the event carrying the transaction and its product
        HitBuilders.HitBuilder<HitBuilders.EventBuilder> trackingDataBuilder = new HitBuilders.EventBuilder();

        trackingDataBuilder.setProductAction(purchase);
        trackingDataBuilder.addProduct(googleAnalytics);
        trackingDataBuilder.set("&ec", "Transaction");
        trackingDataBuilder.set("&ea", "Subscription");
        TrackingHelper.addCustomDimensions(this, trackingDataBuilder, null, null);
        // The currency is set on the tracker, so it also stays on later hits.
        tracker.set("&cu", currency);

        // Send the transaction event
        tracker.send(trackingDataBuilder.build());

        // Also log the purchase to Firebase
        Bundle params = new Bundle();
        params.putString("item_id", skuId);
        params.putString("currency", currency);
        params.putDouble("value", price);
        params.putString("transaction_id", skuName);
        // Firebase is reached through the application singleton, not a Context passed in by the
        // caller.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(FensaTorApplication.instance);
        firebaseAnalytics.logEvent("ecommerce_purchase", params);
    }


    @Override
    public void log(String tag, String payload) {

    }


    public static class FormattingExceptionReporter extends StandardExceptionParser {


        /** Constructs a FormattingExceptionReporter. */
        public FormattingExceptionReporter(Context ctx, Collection<String> reportedPackages) {
            super(ctx, reportedPackages);

        }


        /**
         * Formats the root cause of an exception along with an optional message from
         * the app.
         */
        @Override
        public String getDescription(String exceptionMessage, Throwable t) {
            // getCause walks to the innermost cause, so a RuntimeException wrapping an IOException
            // is reported as "java.io.IOException".
            Throwable rootCause = getCause(t);
            String throwName = rootCause.getClass().getName();
            // The frame is chosen from the root cause, preferring frames in the packages given to
            // the constructor; the null check covers a cause with no frames.
            StackTraceElement lowestStackElement = getBestStackTraceElement(getCause(t));
            StringBuilder exceptionInfo = new StringBuilder();
            exceptionInfo.append(throwName);
            if (lowestStackElement != null) {
                exceptionInfo.append(
                        String.format(" (@%s:%s:%s)", lowestStackElement.getClassName(),
                                lowestStackElement.getMethodName(), lowestStackElement.getLineNumber()));
            }
            // With a message "timeout" the result is, for example, "java.io.IOException
            // (@net.ixrivan.A:load:12) {timeout}".
            if (exceptionMessage != null) {
                exceptionInfo.append(String.format(" {%s}", exceptionMessage));
            }
            return exceptionInfo.toString();
        }

        /**
         * Unlike the two-argument form, this overload does no root-cause lookup: it formats
         * exactly the throwable and frame it is given.
         */
        @Override
        public String getDescription(Throwable t, StackTraceElement targetFrame, String extraDetail) {
            StringBuilder exceptionInfo = new StringBuilder();
            exceptionInfo.append(t.getClass().getName());
            if (targetFrame != null) {
                exceptionInfo.append(
                        String.format(" (@%s:%s:%s)", targetFrame.getClassName(),
                                targetFrame.getMethodName(), targetFrame.getLineNumber()));
            }
            if (extraDetail != null) {
                exceptionInfo.append(String.format(" {%s}", extraDetail));
            }
            return exceptionInfo.toString();
        }
    }


    /**
     * Creates an exception parser that reports frames of the application's own packages.
     *
     * @param ctx the Context passed to the parser
     * @return the exception parser to be used
     */
    public StandardExceptionParser createExceptionReporter(Context ctx) {
        // Lazy one-time setup; these three prefixes decide which frames count as the application's
        // own when a frame is chosen.
        if (reportedPackages == null) {
            reportedPackages = new ArrayList<>();
            reportedPackages.add("fensator.library");
            reportedPackages.add("com.ixrivan");
            reportedPackages.add("net.ixrivan");
        }

        return new FormattingExceptionReporter(ctx, reportedPackages);
    }

    /**
     * Installs an exception handler that will report uncaught exceptions using Google Analytics.
     *
     * @param ctx application's context
     */
    public void installExceptionHandler(Context ctx) {
        // Install handler to send uncaught exceptions to Google Analytics.
        ExceptionReporter uncaughtExceptionHandler = new ExceptionReporter(tracker,
                Thread.getDefaultUncaughtExceptionHandler(), ctx);
        // Use our own formatting of exception descriptions.
        uncaughtExceptionHandler.setExceptionParser(createExceptionReporter(ctx));
        // Because the previous default handler was passed in, the reporter sends the crash and
        // then hands it on to that handler, so existing crash handling still runs.
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
    }

}
