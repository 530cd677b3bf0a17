/*
 * MultiTaskHandler is one class that acts as several unrelated callbacks, and the int passed to
 * its constructor picks the branch each method runs. apply is a function over an SQLiteDatabase or
 * Cursor, with types 20 to 27 and a default. create builds components from a container, with types
 * 0 to 6 and a default. onResult reacts to a feature-enabled flag, with types 0 to 16 and a
 * default. The same number means different things in each method. Handlers create further
 * handlers: onResult type 0 registers types 15, 16 and 17 as feature checks, and apply type 20
 * passes its cursor to a type 24 handler. State is shared through static fields of other classes
 * such as LoggingSettings, SettingsManager and the filter classes.
 */
package app.main;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.widget.s4_2;
import androidx.fragment.app.u1_2;

import com.google.android.gms.internal.measurement.o3_2;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.sessions.FirebaseSessionsRegistrar;

import common.Preconditions;

import instrument.ByteUtil;

import internal.AppSettings;
import internal.Feature;
import internal.FeatureCheck;
import internal.FeatureChecks;
import internal.FeatureManager;
import internal.Logger;
import internal.ReportFileFilter;
import internal.SettingsManager;
import app.main.WebViewError;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import lang.Checks;

import app.anatomy.core.ModuleLookup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MultiTaskHandler implements WebViewError, encoding.EncodingListener, store.StoreFunction, factory.ComponentFactory, components.FailureListener {
    /**
     * Selects the branch run by apply, create and onResult. It is final, so one instance keeps a
     * single role for its whole life.
     */
    public final int type;
    public MultiTaskHandler(int type) {
        this.type = type;
    }
    /**
     * Does nothing when enabled is false. Otherwise it first installs a CrashHandler under
     * CrashHandler.LOCK, which happens at most once per process because a second call only logs a
     * warning. If the CrashShield feature is on, it sets the Preconditions flag. When the SDK is
     * ready and u1_2.I() is false, it also turns each valid report file into one POST request and
     * sends them all as a single batch.
     */
    private static void enableCrashShield(boolean enabled) {
        if (enabled) {
            synchronized (crash.CrashHandler.LOCK) {
                HashSet behaviors = LoggingSettings.loggingBehaviors;
                if (SdkState.isReady()) {
                    appevents.EventProcessor.prepare();
                }
                if (crash.CrashHandler.instance != null) {
                    Log.w(crash.CrashHandler.TAG, "Already enabled!");
                } else {
                    Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
                    // The current default handler is passed in so the new CrashHandler wraps it.
                    // Storing it in instance is what makes the null check above refuse a second
                    // install.
                    Thread.setDefaultUncaughtExceptionHandler(crash.CrashHandler.instance = new crash.CrashHandler(defaultUncaughtExceptionHandler));
                }
            }
            FeatureManager featureManager = FeatureManager.INSTANCE;
            if (FeatureManager.isEnabled(Feature.CrashShield)) {
                Preconditions.crashShieldEnabled = true;
                if (SdkState.isReady() && !u1_2.I()) {
                    File file = ByteUtil.getReportDir();
                    // listFiles can return null even for a non-null directory, for example when
                    // the path is not a directory or an I/O error occurs, so the next check is
                    // still needed.
                    File[] reportFiles = file == null ? new File[0] : file.listFiles(new ReportFileFilter(2));
                    if (reportFiles == null) {
                        reportFiles = new File[0];
                    }
                    ArrayList requests = new ArrayList();
                    int length = reportFiles.length;
                    int index = 0;
                    while (index < length) {
                        File reportFile = reportFiles[index];
                        index++;
                        Checks.checkNotNullParameter(reportFile, "file");
                        shield.ShieldReport report = new shield.ShieldReport(reportFile);
                        // Reports that fail isValid are skipped silently and produce no request.
                        if (report.isValid()) {
                            JSONObject payload = new JSONObject();
                            try {
                                payload.put("crash_shield", report.toString());
                                String tag = ApiRequest.TAG;
                                // The request path is built from the application id, so an id of
                                // 123 gives "123/instruments".
                                String path = String.format("%s/instruments", Arrays.copyOf(new Object[]{LoggingSettings.getApplicationId()}, 1));
                                Checks.checkNotNullValue(path, "java.lang.String.format(format, *args)");
                                // A JSONException while building the payload drops only this
                                // report; the loop carries on with the remaining files.
                                requests.add(request.Requests.newPostRequest(null, path, payload, new ProfileFragment(report, 3)));
                            } catch (JSONException ignored) {
                            }
                        }
                    }
                    // With no valid reports, no batch is built and nothing is sent.
                    if (!requests.isEmpty()) {
                        RequestBatch batch = new RequestBatch(requests);
                        String batchTag = ApiRequest.TAG;
                        o3_2.f(batch);
                        RequestTask task = new RequestTask(batch);
                        // The batch runs asynchronously on the shared LoggingSettings executor, so
                        // this method returns before any upload finishes.
                        task.executeOnExecutor(LoggingSettings.getExecutor(), new Void[0]);
                    }
                }
                int version = threadcheck.ThreadCheckState.version;
            }
            FeatureManager threadCheckManager = FeatureManager.INSTANCE;
            FeatureManager.isEnabled(Feature.ThreadCheck);
        }
    }
    /**
     * Does nothing when enabled is false. getAndSet(true) inside the class lock means that,
     * however many times this is called, pending ANR reports are flushed and detection is
     * scheduled at most once per process.
     */
    private static void startPeriodicTask(boolean enabled) {
        if (enabled) {
            AtomicBoolean started = anr.AnrMonitor.started;
            synchronized (anr.AnrMonitor.class) {
                if (!anr.AnrMonitor.started.getAndSet(true)) {
                    HashSet behaviors = LoggingSettings.loggingBehaviors;
                    if (SdkState.isReady()) {
                        anr.AnrMonitor.flushReports();
                    }
                    // Runs detectTask at once, then again 500 ms after each run ends;
                    // scheduleWithFixedDelay measures the delay from completion, not from start.
                    anr.AnrDetector.scheduler.scheduleWithFixedDelay(anr.AnrDetector.detectTask, 0L, 500, TimeUnit.MILLISECONDS);
                }
            }
        }
    }
    @Override
    public void onError(Exception exception) {}
    @Override
    public Object apply(Object input) {
        Long missing = null;
        boolean found = true;
        switch (type) {
            case 20:
                SQLiteDatabase database = (SQLiteDatabase) input;
                encoding.Encoding dbEncoding = store.EventStore.ENCODING;
                String[] selectionArgs = new String[0];
                StringBuilder query = new StringBuilder();
                // The join keeps only transport contexts that have at least one event. DISTINCT
                // stops a context with many events from appearing once per event.
                query.append("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, ");
                query.append("events");
                query.append(" AS e WHERE e.context_id = t._id");
                Cursor rawQuery = database.rawQuery(query.toString(), selectionArgs);
                // The rows are turned into objects by a type 24 handler, so the column order in
                // this SELECT must match the indices read in case 24.
                MultiTaskHandler contextReader = new MultiTaskHandler(24);
                return (List) store.EventStore.tryWithCursor(rawQuery, contextReader);
            case 21:
                encoding.Encoding openEncoding = store.EventStore.ENCODING;
                // Wraps the incoming Throwable as the cause, so the original timeout error stays
                // in the stack trace.
                throw new sync.SynchronizationException("Timed out while trying to open db.", (Throwable) input);
            case 22:
                Cursor countCursor = (Cursor) input;
                encoding.Encoding countEncoding = store.EventStore.ENCODING;
                // Reads only the first column of the first row. An empty cursor gives 0 rather
                // than null, unlike case 25.
                return countCursor.moveToNext() ? Long.valueOf(countCursor.getLong(0)) : 0L;
            case 23:
                encoding.Encoding lockEncoding = store.EventStore.ENCODING;
                throw new sync.SynchronizationException("Timed out while trying to acquire the lock.", (Throwable) input);
            case 24:
                Cursor contextCursor = (Cursor) input;
                encoding.Encoding contextEncoding = store.EventStore.ENCODING;
                ArrayList contexts = new ArrayList();
                while (contextCursor.moveToNext()) {
                    // Column 1 is backend_name, column 2 is priority and column 3 is extras,
                    // following the SELECT in case 20. Column 0 (_id) is not read.
                    androidx.appcompat.app.e_2 builder = transport.TransportContexts.builder();
                    builder.z(contextCursor.getString(1));
                    builder.A(priority.PriorityMapping.valueOf(contextCursor.getInt(2)));
                    String extras = contextCursor.getString(3);
                    // Extras are stored as Base64 text and decoded with flag 0 (DEFAULT). A null
                    // column stays null rather than becoming an empty array.
                    builder.f = extras == null ? null : Base64.decode(extras, 0);
                    contexts.add(builder.k());
                }
                return contexts;
            case 25:
                Cursor idCursor = (Cursor) input;
                encoding.Encoding idEncoding = store.EventStore.ENCODING;
                // An empty cursor returns null (missing), so callers can tell "no row" apart from
                // a stored value of 0.
                return idCursor.moveToNext() ? Long.valueOf(idCursor.getLong(0)) : missing;
            case 26:
                Cursor existsCursor = (Cursor) input;
                encoding.Encoding existsEncoding = store.EventStore.ENCODING;
                // Decides from the row count alone, without moving the cursor. Any count above 0
                // gives true.
                return existsCursor.getCount() <= 0 ? false : found;
            case 27:
                Cursor nextCursor = (Cursor) input;
                // Advances the cursor by exactly one row and reports whether that row exists.
                return Boolean.valueOf(nextCursor.moveToNext());
            default:
                // Concatenates the first-column blob of every row in cursor order. For example,
                // blobs of 3 and 5 bytes give an 8-byte array, with the second blob copied
                // starting at offset 3. An empty cursor gives a zero-length array.
                Cursor blobCursor = (Cursor) input;
                encoding.Encoding blobEncoding = store.EventStore.ENCODING;
                ArrayList blobs = new ArrayList();
                int totalLength = 0;
                while (blobCursor.moveToNext()) {
                    byte[] blob = blobCursor.getBlob(0);
                    blobs.add(blob);
                    totalLength += blob.length;
                }
                // The blobs are collected first so the exact total size is known, letting the
                // result be allocated once instead of growing as rows are read.
                byte[] joined = new byte[totalLength];
                int offset = 0;
                for (int i = 0; i < blobs.size(); i++) {
                    byte[] part = (byte[]) blobs.get(i);
                    System.arraycopy(part, 0, joined, offset, part.length);
                    offset += part.length;
                }
                return joined;
        }
    }
    @Override
    public Object create(s4_2 container) {
        switch (type) {
            case 0:
                return (ScheduledExecutorService) ExecutorsRegistrar.a.get();
            case 1:
                return (ScheduledExecutorService) ExecutorsRegistrar.c.get();
            case 2:
                return (ScheduledExecutorService) ExecutorsRegistrar.b.get();
            case 3:
                components.LazyValue lazyValue = ExecutorsRegistrar.a;
                return executors.MainExecutor.INSTANCE;
            case 4:
                return TransportRegistrar.a(container);
            case 5:
                return FirebaseInstallationsRegistrar.a(container);
            case 6:
                Set entries = container.h(versions.VersionEntry.class);
                versions.VersionRegistry registry = versions.VersionRegistry.instance;
                // Double-checked locking: the first read avoids the lock once the registry exists,
                // and the second read under the class lock ensures that racing threads create only
                // one VersionRegistry.
                if (registry == null) {
                    synchronized (versions.VersionRegistry.class) {
                        registry = versions.VersionRegistry.instance;
                        if (registry == null) {
                            registry = new versions.VersionRegistry(0);
                            versions.VersionRegistry.instance = registry;
                        }
                    }
                }
                // The set obtained from the container for VersionEntry.class is combined with the
                // single shared registry.
                return new versions.VersionPublisher(entries, registry);
            default:
                return FirebaseSessionsRegistrar.a(container);
        }
    }
    @Override
    public void onResult(boolean enabled) throws JSONException {
        switch (type) {
            case 0:
                // Registers three feature checks whose handlers have types 15, 16 and 17. When
                // each check resolves, it calls back into onResult on that handler.
                if (enabled && SdkState.isReady()) {
                    FeatureManager manager = FeatureManager.INSTANCE;
                    Feature crashFeature = Feature.CrashReport;
                    MultiTaskHandler crashHandler = new MultiTaskHandler(15);
                    FeatureChecks.register(new FeatureCheck(crashHandler, crashFeature));
                    Feature errorFeature = Feature.ErrorReport;
                    MultiTaskHandler errorHandler = new MultiTaskHandler(16);
                    FeatureChecks.register(new FeatureCheck(errorHandler, errorFeature));
                    Feature anrFeature = Feature.AnrReport;
                    MultiTaskHandler anrHandler = new MultiTaskHandler(17);
                    FeatureChecks.register(new FeatureCheck(anrHandler, anrFeature));
                    return;
                }
                return;
            case 1:
                if (enabled) {
                    events.SettingsListener listener = new events.SettingsListener();
                    SettingsManager.listeners.add(listener);
                    SettingsManager.loadSettingsAsync();
                    return;
                }
                return;
            case 2:
                if (enabled) {
                    // These LoggingSettings flags are only ever set to true here; a false result
                    // leaves them unchanged.
                    LoggingSettings.primaryFeatureEnabled = true;
                    return;
                }
                return;
            case 3:
                if (enabled) {
                    LoggingSettings.secondaryFeatureEnabled = true;
                    return;
                }
                return;
            case 4:
                if (enabled) {
                    LoggingSettings.tertiaryFeatureEnabled = true;
                    return;
                }
                return;
            case 6:
                if (enabled) {
                    boolean eventsEnabled = events.EventFlags.enabled;
                    events.EventTask eventTask = new events.EventTask(4);
                    try {
                        // If the executor rejects the work, the exception is swallowed and the
                        // EventTask does not run.
                        LoggingSettings.getExecutor().execute(eventTask);
                        return;
                    } catch (Exception e) {
                        HashSet behaviors = LoggingSettings.loggingBehaviors;
                        return;
                    }
                }
                return;
            case 7:
                if (enabled) {
                    // The filter is marked enabled before the rules load, so it stays enabled even
                    // if parsing fails below.
                    restrictive.RestrictiveDataFilter.enabled = true;
                    try {
                        SettingsManager restrictiveManager = SettingsManager.INSTANCE;
                        AppSettings restrictiveSettings = SettingsManager.getSettings(LoggingSettings.getApplicationId(), false);
                        if (restrictiveSettings != null) {
                            String rulesJson = restrictiveSettings.eventRulesJson;
                            if (rulesJson != null && rulesJson.length() != 0) {
                                JSONObject rulesObject = new JSONObject(rulesJson);
                                ArrayList rules = restrictive.RestrictiveDataFilter.rules;
                                // Both collections are cleared only when non-empty rule JSON is
                                // present, so missing settings keep the rules from an earlier
                                // call. New rules replace the old ones rather than merging with
                                // them.
                                rules.clear();
                                CopyOnWriteArraySet processedEvents = restrictive.RestrictiveDataFilter.processedEvents;
                                processedEvents.clear();
                                Iterator<String> keys = rulesObject.keys();
                                while (keys.hasNext()) {
                                    String eventName = keys.next();
                                    JSONObject eventObject = rulesObject.getJSONObject(eventName);
                                    if (eventObject != null) {
                                        JSONObject restrictiveParams = eventObject.optJSONObject("restrictive_param");
                                        Checks.checkNotNullValue(eventName, "key");
                                        restrictive.RestrictiveRule rule = new restrictive.RestrictiveRule(eventName, new HashMap());
                                        // A rule is stored only when restrictive_param is present,
                                        // and the process_event_name check is independent of it.
                                        // For example, {"buy":{"process_event_name":1}} adds "buy"
                                        // to processedEvents but adds no rule.
                                        if (restrictiveParams != null) {
                                            rule.params = u1_2.o(restrictiveParams);
                                            rules.add(rule);
                                        }
                                        if (eventObject.has("process_event_name")) {
                                            processedEvents.add(eventName);
                                        }
                                    }
                                }
                            }
                        }
                        return;
                    } catch (Exception ignored) {
                        return;
                    }
                }
                return;
            case 8:
                if (enabled) {
                    ConcurrentHashMap modelCache = models.ModelRegistry.cache;
                    events.EventTask modelTask = new events.EventTask(10);
                    try {
                        LoggingSettings.getExecutor().execute(modelTask);
                        return;
                    } catch (Exception ignored) {
                        return;
                    }
                }
                return;
            case 9:
                if (enabled) {
                    deprecation.DeprecatedParamFilter.enabled = true;
                    // The rules are cleared and refilled while LOCK is held, so another thread
                    // that takes the same lock sees either the old list or the complete new one.
                    synchronized (deprecation.DeprecatedParamFilter.LOCK) {
                        try {
                            SettingsManager deprecatedManager = SettingsManager.INSTANCE;
                            AppSettings deprecatedSettings = SettingsManager.getSettings(LoggingSettings.getApplicationId(), false);
                            if (deprecatedSettings != null) {
                                String paramsJson = deprecatedSettings.eventRulesJson;
                                if (paramsJson != null && paramsJson.length() > 0) {
                                    JSONObject paramsObject = new JSONObject(paramsJson);
                                    // Only rules is cleared. deprecatedEvents is never cleared
                                    // here, so event names collect across repeated calls.
                                    deprecation.DeprecatedParamFilter.rules.clear();
                                    Iterator<String> paramKeys = paramsObject.keys();
                                    while (paramKeys.hasNext()) {
                                        String paramEventName = paramKeys.next();
                                        JSONObject paramEventObject = paramsObject.getJSONObject(paramEventName);
                                        if (paramEventObject != null) {
                                            // Events flagged is_deprecated_event go only into the
                                            // set. Every other event gets a rule, with an empty
                                            // parameter list when deprecated_param is absent,
                                            // which differs from case 7.
                                            if (paramEventObject.optBoolean("is_deprecated_event")) {
                                                HashSet deprecatedEvents = deprecation.DeprecatedParamFilter.deprecatedEvents;
                                                Checks.checkNotNullValue(paramEventName, "key");
                                                deprecatedEvents.add(paramEventName);
                                            } else {
                                                JSONArray deprecatedParams = paramEventObject.optJSONArray("deprecated_param");
                                                Checks.checkNotNullValue(paramEventName, "key");
                                                deprecation.DeprecatedParamRule deprecatedRule = new deprecation.DeprecatedParamRule(paramEventName, new ArrayList());
                                                if (deprecatedParams != null) {
                                                    deprecatedRule.params = u1_2.m(deprecatedParams);
                                                }
                                                deprecation.DeprecatedParamFilter.rules.add(deprecatedRule);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    return;
                }
                return;
            case 10:
                if (enabled) {
                    // The flag is set before initialize runs, so it is already true during
                    // initialization.
                    integrity.IntegrityManager.enabled.set(true);
                    integrity.IntegrityManager.initialize();
                    return;
                }
                return;
            case 11:
                if (enabled) {
                    blocklist.EventBlocklist.enabled = true;
                    SettingsManager blocklistManager = SettingsManager.INSTANCE;
                    AppSettings blocklistSettings = SettingsManager.getSettings(LoggingSettings.getApplicationId(), false);
                    if (blocklistSettings != null) {
                        JSONArray blockedArray = blocklistSettings.blockedEvents;
                        HashSet blockedNames = null;
                        // A null or empty array leaves blockedNames null, which selects the
                        // default set below. For example, ["a","b"] replaces events with
                        // {"a","b"}. The loop visits indices 0 to length-1 once each.
                        if (!(blockedArray == null || blockedArray.length() == 0)) {
                            blockedNames = new HashSet();
                            int length = blockedArray.length();
                            if (length > 0) {
                                int i = 0;
                                while (true) {
                                    int next = i + 1;
                                    String name = blockedArray.getString(i);
                                    Checks.checkNotNullValue(name, "jsonArray.getString(i)");
                                    blockedNames.add(name);
                                    if (next >= length) {
                                        break;
                                    }
                                    i = next;
                                }
                            }
                        }
                        blocklist.EventBlocklist.events = blockedNames == null ? (HashSet) blocklist.EventBlocklist.defaultEvents.getValue() : blockedNames;
                    }
                    return;
                }
                return;
            case 12:
                if (enabled) {
                    SettingsManager moduleManager = SettingsManager.INSTANCE;
                    AppSettings moduleSettings = SettingsManager.getSettings(LoggingSettings.getApplicationId(), false);
                    if (moduleSettings != null) {
                        String moduleConfig = moduleSettings.moduleConfig;
                        // The config is overwritten with the settings value even when that value
                        // is null. When the settings themselves are null, the previous config is
                        // kept.
                        ModuleLookup.config = moduleConfig;
                    }
                    if (ModuleLookup.config != null) {
                        // enabled is only ever set to true here; a null config leaves it
                        // unchanged.
                        ModuleLookup.enabled = true;
                        return;
                    }
                    return;
                }
                return;
            case 13:
                if (enabled) {
                    boolean cloudBridgeEnabled = cloudbridge.CloudBridgeSettings.enabled;
                    LoggingBehavior behavior = LoggingBehavior.APP_EVENTS;
                    try {
                        // keeps the JSONException handler reachable
                        if (false) {
                            throw (JSONException) null;
                        }
                        callbacks.SettingsCallback callback = new callbacks.SettingsCallback(0);
                        // Sends an asynchronous GET to "<appId>/cloudbridge_settings", and the
                        // reply goes to SettingsCallback(0).
                        ApiRequest settingsRequest = new ApiRequest(null, Checks.stringPlus(LoggingSettings.getApplicationId(), "/cloudbridge_settings"), null, HttpMethod.GET, callback);
                        appevents.LogHelper helper = Logger.helper;
                        LoggingSettings.isLoggingEnabled(behavior);
                        settingsRequest.executeAsync();
                    } catch (JSONException exception) {
                        appevents.LogHelper errorHelper = Logger.helper;
                        Checks.logException(exception);
                        LoggingSettings.isLoggingEnabled(behavior);
                    }
                    return;
                }
                return;
            case 14:
                // Unlike the other cases, this one also applies false, so AutoTracking.enabled
                // always mirrors the latest result.
                String trackingTag = tracking.TrackingConstants.TAG;
                if (enabled) {
                    appevents.AutoTracking.enabled.set(true);
                    return;
                } else {
                    appevents.AutoTracking.enabled.set(false);
                    return;
                }
            case 15:
                enableCrashShield(enabled);
                return;
            case 16:
                // Gathers the error report files, keeps those that have both content and a
                // timestamp, sorts them, and sends at most 1000 under the "error_reports" key.
                // This runs only when the SDK is ready and u1_2.I() is false.
                if (enabled) {
                    HashSet errorBehaviors = LoggingSettings.loggingBehaviors;
                    if (SdkState.isReady() && !u1_2.I()) {
                        File errorDir = ByteUtil.getReportDir();
                        File[] errorFiles;
                        if (errorDir == null) {
                            errorFiles = new File[0];
                        } else {
                            errorFiles = errorDir.listFiles(new ReportFileFilter(4));
                            Checks.checkNotNullValue(errorFiles, "reportDir.listFiles { dir, name ->\n      name.matches(Regex(String.format(\"^%s[0-9]+.json$\", InstrumentUtility.ERROR_REPORT_PREFIX)))\n    }");
                        }
                        ArrayList errorReports = new ArrayList();
                        int fileCount = errorFiles.length;
                        int fileIndex = 0;
                        while (fileIndex < fileCount) {
                            File errorFile = errorFiles[fileIndex];
                            fileIndex++;
                            errors.ErrorReport errorReport = new errors.ErrorReport(errorFile);
                            // Reports missing either content or a timestamp are dropped before
                            // sorting.
                            if ((errorReport.content == null || errorReport.timestamp == null) ? false : true) {
                                errorReports.add(errorReport);
                            }
                        }
                        sorting.ReportComparator comparator = new sorting.ReportComparator(3);
                        // Sorting is skipped for zero or one report, since the order is already
                        // fixed.
                        if (errorReports.size() > 1) {
                            Collections.sort(errorReports, comparator);
                        }
                        JSONArray reportArray = new JSONArray();
                        // Caps the upload at 1000 entries. With 1500 valid reports, only the first
                        // 1000 in sorted order are put in the array.
                        for (int i = 0; i < errorReports.size() && i < 1000; i++) {
                            reportArray.put(errorReports.get(i));
                        }
                        // This is called even when reportArray is empty.
                        ByteUtil.sendReports("error_reports", reportArray, new ProfileFragment(errorReports, 4));
                        return;
                    }
                    return;
                }
                return;
            default:
                startPeriodicTask(enabled);
                return;
        }
    }
}
