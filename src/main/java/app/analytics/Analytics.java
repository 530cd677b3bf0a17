/*
 * Sends the app's analytics events and error reports to the FirebaseAnalytics instance that
 * FensaTorApplication.analytics holds. Events sent before that holder is set are dropped, not
 * queued. All error helpers funnel into one private method: it writes a Logcat line and then sends
 * an "app_error" event carrying the message, the error text, the context, the fatal flag and the
 * id. The screen, module, language, setting, flag and label helpers each build a Bundle and pass
 * it through logEvent, so each event gets the same null check and name rewriting.
 */
package app.analytics;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import app.support.UserSession;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixrivan.imaioswebandroid.utils.HeaderFlag;
import fensator.library.application.FensaTorApplication;

/**
 * The app's analytics and error reporting: screens, events and user properties go to the
 * analytics instance that the application holds; errors are logged and sent as error events.
 */
public final class Analytics {
    private static final String TAG = "Analytics";

    private Analytics() {
    }

    /**
     * Yields null when there is no holder yet. It also yields null for a holder built around a
     * StatusListener, whose instance field is null; every caller skips its work in that case.
     */
    private static FirebaseAnalytics analytics() {
        AnalyticsHolder holder = FensaTorApplication.analytics;
        return holder != null ? (FirebaseAnalytics) holder.firebaseAnalytics : null;
    }

    public static void logEvent(String name, Bundle params) {
        FirebaseAnalytics analytics = analytics();
        if (analytics != null) {
            // Only spaces are rewritten, so "module opened" is sent as "module_opened"; other
            // characters pass unchanged.
            analytics.logEvent(name.replace(' ', '_'), params);
        }
    }

    public static void logEvent(String name) {
        logEvent(name, null);
    }

    /**
     * Only a Throwable is attached to the Logcat line as a stack trace; any other object appears
     * only through String.valueOf. For example, logError("Timeout", "Sync") logs "Timeout [Sync]"
     * and sends error "null", fatal false and id -1.
     */
    private static void error(Object error, String message, boolean fatal, String context, int id) {
        Log.e(TAG, message + " [" + context + "]", error instanceof Throwable ? (Throwable) error : null);
        Bundle params = new Bundle();
        params.putString("message", message);
        params.putString("error", String.valueOf(error));
        params.putString("context", context);
        params.putBoolean("fatal", fatal);
        params.putInt("id", id);
        logEvent("app_error", params);
    }

    public static void logError(String message, String context) {
        // With no error object and no id, -1 fills the id parameter.
        error(null, message, false, context, -1);
    }

    public static void logError(Throwable error, String message, String context) {
        error(error, message, false, context, -1);
    }

    public static void logError(Throwable error, String message, boolean fatal, String context, int id) {
        error(error, message, fatal, context, id);
    }

    /**
     * The error's own string form doubles as the message.
     */
    public static void logError(Object error, String context, int id) {
        error(error, String.valueOf(error), false, context, id);
    }

    public static void logException(String message, Throwable error) {
        // Without a context argument, the literal "None" is sent as the context.
        error(error, message, false, "None", -1);
    }

    public static void logException(Throwable error, String message, boolean fatal, String context, int id) {
        error(error, message, fatal, context, id);
    }

    public static void recordError(Throwable error, String message, String context) {
        error(error, message, false, context, -1);
    }

    public static void report(Object error, String context, int id) {
        error(error, String.valueOf(error), false, context, id);
    }

    public static void reportError(String message, String context) {
        error(null, message, false, context, -1);
    }

    public static void reportError(Object error, String context, int id) {
        error(error, String.valueOf(error), false, context, id);
    }

    public static void reportError(Throwable error, String message, boolean fatal, String context, int id) {
        error(error, message, fatal, context, id);
    }

    public static void reportException(Throwable error, String message, boolean fatal, String context, int id) {
        error(error, message, fatal, context, id);
    }

    public static void logDownloadError(Object error, String moduleCode, int moduleId) {
        // The module code travels in the context slot and the module id in the id slot of the
        // "app_error" event.
        error(error, "Download module error", false, moduleCode, moduleId);
    }

    public static void trackScreen(Activity activity, String screenName) {
        Bundle params = new Bundle();
        params.putString("screen_name", screenName);
        // screen_class is omitted when no activity is given, so the event carries only the name.
        if (activity != null) {
            params.putString("screen_class", activity.getClass().getSimpleName());
        }
        logEvent("screen_view", params);
    }

    public static void logScreen(Activity activity, String screenName) {
        trackScreen(activity, screenName);
    }

    public static void logModuleOpened(int moduleId, String moduleCode, String source) {
        Bundle params = new Bundle();
        params.putInt("module_id", moduleId);
        params.putString("module", moduleCode);
        params.putString("source", source);
        logEvent("module_opened", params);
    }

    public static void logLanguageChanged(String where) {
        Bundle params = new Bundle();
        params.putString("source", where);
        logEvent("language_changed", params);
    }

    public static void logSetting(String name, String value) {
        Bundle params = new Bundle();
        params.putString("setting", name);
        params.putString("value", value);
        logEvent("setting_changed", params);
    }

    public static void setUserProperty(String name, String value) {
        FirebaseAnalytics analytics = analytics();
        if (analytics != null) {
            analytics.setUserProperty(name, value);
        }
    }

    public static void setUser(UserSession session) {
        FirebaseAnalytics analytics = analytics();
        // A null session leaves the previously set user id in place rather than clearing it.
        if (analytics != null && session != null) {
            analytics.setUserId(session.getUid());
        }
    }

    public static void setUserId(String userId) {
        FirebaseAnalytics analytics = analytics();
        if (analytics != null) {
            analytics.setUserId(userId);
        }
    }

    public static void trackHeaderFlag(HeaderFlag flag) {
        Bundle params = new Bundle();
        // The enum constant's declared name is sent, not any display text.
        params.putString("flag", flag.name());
        logEvent("header_flag", params);
    }

    public static void trackLabelEvent(String structure, String action, String style) {
        Bundle params = new Bundle();
        params.putString("structure", structure);
        params.putString("action", action);
        params.putString("style", style);
        logEvent("label", params);
    }
}
