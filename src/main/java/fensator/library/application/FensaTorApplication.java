/*
 * Application subclass that keeps process-wide state in static fields so any screen can reach it
 * without a Context. The constructor publishes `instance`, and almost every static helper goes
 * through it for preferences, resources and system services. Settings are read lazily from one
 * SharedPreferences file into nullable or zero-valued cache fields, and each setter updates both
 * the cache and the file. Database gateways are created on first use, and language ids are
 * resolved through ModuleDatabase. The messages call sends session data to a server, and
 * handleResults applies the response header flags, which can delete module files or reset taxon
 * ids.
 */
package fensator.library.application;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;
import android.os.StatFs;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.multidex.MultiDexApplication;


import app.database.UserDatabase;
import app.database.DatabaseGateway;
import app.database.ImageDatabaseGateway;
import app.database.SqlCipherGateway;
import app.download.ModuleListener;
import app.download.NetworkMonitor;
import app.download.StatusListener;
import app.module.db.ModuleDatabase;
import app.support.BillingHelper;
import app.support.ModuleFiles;
import app.support.UserSession;
import app.viewer.Options;

import app.analytics.AnalyticsHolder;

import com.google.firebase.analytics.FirebaseAnalytics;

import com.ixrivan.imaioswebandroid.utils.HeaderFlag;
import com.ixrivan.imaioswebandroid.utils.ResponseUtils;

import fensator.library.exceptions.MissingExternalStorageException;
import fensator.library.web.CappingService;

import app.network.NetworkException;

import app.model.ProductAccess;
import app.model.ProductType;


import app.analytics.Analytics;

import unnamed.AccessLevel;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.ixrivan.vetanatomy.R;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FensaTorApplication extends MultiDexApplication
{
    /**
     * Used when setAnatomyLangId receives null, and by getDefaultLangId when the default language
     * code has no row in the module database.
     */
    public abstract int getFallbackLangId();

    /**
     * Set in the constructor and again in onCreate; every static helper dereferences it, so none
     * can run before the application object exists.
     */
    public static FensaTorApplication instance;
    public static SqlCipherGateway database;
    public static SqlCipherGateway secondaryDatabase;
    public static UserDatabase cloudService;
    public static ImageDatabaseGateway localStore;

    public static ArrayList cachedList = new ArrayList();
    public static ArrayList availableLanguageCodes;
    public static String cachedDbLangCode;
    /**
     * Cached together with cachedDbLangCode, so a change in the app_db_lang resource string
     * triggers a fresh lookup.
     */
    public static Integer dbLangId;
    public static ArrayList languageNames = null;
    /**
     * Null means not built yet, or the last build threw; getCatalogCodes rebuilds it in both
     * cases.
     */
    public static SparseArray catalogCodeById = null;
    public static Integer latinLangId;
    public static Integer frenchLangId;
    public static Integer englishLangId;
    /**
     * Zero means not loaded; getViewerMode treats any non-zero value as already read from
     * preferences.
     */
    public static int viewerMode = 0;
    /**
     * This and the nullable flags below use null for not read yet: each getter fills its field on
     * first call and each setter overwrites it.
     */
    public static Boolean fingerAlwaysScroll = null;
    public static int minLabelsFontSizeDp = -1;
    /**
     * Keyed by layer type; getLayerOpacity checks this map before preferences, but only reads from
     * it.
     */
    public static final HashMap layerOpacities = new HashMap();
    /**
     * Parsed from the "module_code_and_index" preference by getModuleCodeIndex and then kept for
     * the process lifetime.
     */
    public static HashMap moduleCodeIndex;
    public static Locale applicationLocale = null;
    public static Boolean openDrawerContent = null;
    public static Boolean displayCrossReference = null;
    public static Boolean displayOrientationIcon = null;
    public static Boolean forcedFont = null;
    public static Float textLabelSize = null;
    public static Boolean invertedScroll = null;
    public static Boolean unusedFlagV = null;
    public static String unusedText = null;

    public static AnalyticsHolder analytics;
    /** Set once the splash screen has handed on to the next screen. */
    public static boolean splashCompleted;
    public static boolean networkCallbackRegistered;
    /**
     * Set to true by header flag ordinal 1 in handleResults and persisted under "panpan".
     */
    public static boolean panPanEnabled;

    /**
     * Null until getAnatomyLangId or setAnatomyLangId runs; it holds a module-database language
     * id.
     */
    public static Integer anatomyLangId;
    public static boolean unusedFlagC;
    public static boolean unusedFlagD;

    /**
     * The platform calls attachBaseContext before onCreate, and attachBaseContext calls
     * applyLocale, which reads `instance`, so the assignment must happen here.
     */
    public FensaTorApplication() {
        instance = this;
    }

    /**
     * Parses a preference such as "A:3,B:7" into {A=3, B=7}; entries without exactly one colon are
     * skipped. A missing preference yields an empty map, which stays cached even if the preference
     * is written later.
     */
    public static HashMap getModuleCodeIndex () {
        if (moduleCodeIndex != null) {
            return moduleCodeIndex;
        }

        moduleCodeIndex = new HashMap();

        String moduleCodeIndexStr = getPreferences().getString("module_code_and_index", null);
        if (moduleCodeIndexStr != null) {
            String[] split = moduleCodeIndexStr.split(",");
            for (int i = 0, l = split.length; i < l; i++) {
                String moduleCodeAndIndex = split[i];
                String[] split2 = moduleCodeAndIndex.split(":");
                if (split2.length != 2) continue;
                String moduleCode = split2[0];
                // A non-numeric index makes parseInt throw NumberFormatException; the map is
                // already assigned, so it keeps only the entries parsed before that one.
                int moduleIndex = Integer.parseInt(split2[1]);
                moduleCodeIndex.put(moduleCode, moduleIndex);
            }
        }

        return moduleCodeIndex;
    }

    /**
     * Maps module _id to ixrivan_code and is built once, then reused.
     */
    public static SparseArray getCatalogCodes() {
        if (catalogCodeById != null)
            return catalogCodeById;
        try {
            // Reads every row's _id and ixrivan_code columns; a repeated _id keeps the last code
            // put.
            Cursor cursor = ModuleDatabase.queryModuleIds(getDatabase());
            catalogCodeById = new SparseArray();
            int idColumn = cursor.getColumnIndex("_id");
            int codeColumn = cursor.getColumnIndex("ixrivan_code");
            while (cursor.moveToNext()) {
                int id = cursor.getInt(idColumn);
                String code = cursor.getString(codeColumn);
                catalogCodeById.put(id, code);
            }
            cursor.close();
            return catalogCodeById;
        } catch (RuntimeException e) {
            // The field was assigned before the rows were read, so clearing it makes the next call
            // retry instead of returning a half-filled map.
            catalogCodeById = null;
            throw e;
        }
    }

    /**
     * Wraps the callback in an AnalyticsHolder and hands it to a new BillingHelper; the helper is
     * not stored, so any work it does starts from its constructor.
     */
    public static void runWithCallback (StatusListener callback) {
        new BillingHelper(
            instance, new AnalyticsHolder(callback), new BillingHelper()
        );
    }

    /**
     * Every preference key in this class lives in this one file.
     */
    public static SharedPreferences getPreferences() {
        // Needs `instance` set; MODE_PRIVATE keeps the file readable only by this app.
        return instance.getSharedPreferences("fensator_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Returns the site_access string resource in the current application locale.
     */
    public static String getSiteAccess() {
        return instance.getString(R.string.site_access);
    }

    /**
     * Created on the first call and reused afterwards; the return type is the DatabaseGateway
     * interface.
     */
    public static DatabaseGateway getCloudService() {
        if (cloudService == null) {
            cloudService = new UserDatabase(instance);
        }

        return cloudService;
    }

    /**
     * Returns the cached mode if non-zero; otherwise it parses the stored name with
     * ViewerMode.valueOf.
     */
    public static int getViewerMode() {
        if (viewerMode != 0) return viewerMode;

        String storedMode = getPreferences().getString("viewerMode", null);

        try {
            viewerMode = ViewerMode.valueOf(storedMode);
        } catch (Exception e) {
            // Any exception from valueOf on the stored string selects mode 2 and writes it back,
            // so the next start finds a name that parses.
            viewerMode = 2;
            setViewerMode(2);
        }

        return viewerMode;
    }

    /**
     * The stored int defaults to 4 and is matched against the stored code of each version. The first match
     * wins, and if none matches the result is 2. A result of 0 means no match, so 0 must not be a
     * valid value.
     */
    public static int getWebServiceVersion () {
        // The default 4 is a stored code, not a version value, and goes through the same matching
        // as a stored one.
        int version = getPreferences().getInt("web_service_version", 4);
        int[] versions = WebServiceVersion.values();
        int wsv = 0;

        for (int v : versions) {
            if (WebServiceVersion.code(v) == version) {
                wsv = v;
                break;
            }
        }

        if (wsv == 0) wsv = 2;
        return wsv;
    }

    // 1: offline, 2: mobile, 3: wifi
    public static int getConnectionType() {
        // Any connected network that is not TYPE_WIFI counts as mobile, so a wired connection
        // returns 2.
        ConnectivityManager connManager = (ConnectivityManager) instance.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            return networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? 3 : 2;

        } else {
            return 1;
        }
    }

    /**
     * Gives the same answer as getConnectionType() != 1, without the type check.
     */
    public static boolean isNetworkConnected () {
        ConnectivityManager connManager = (ConnectivityManager) instance.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

        return (networkInfo != null && networkInfo.isConnected());

    }

    /**
     * Looks up the Play Store package by name; a NameNotFoundException means it is absent. Used in
     * the support report.
     */
    public static boolean isPlayStoreInstalled() {
        try {
            instance.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Defaults to false when nothing is stored.
     */
    public static Boolean getInvertedScroll () {
        if (invertedScroll != null) return invertedScroll;
        invertedScroll = getPreferences().getBoolean("invertedScroll", false);
        return invertedScroll;
    }

    /**
     * A null argument is replaced by the fallback id, and both the cached field and the
     * "anatomyLangID" preference get the resolved value.
     */
    public static void setAnatomyLangId(Integer langId) {
        anatomyLangId = (langId != null) ? langId : instance.getFallbackLangId();
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt("anatomyLangID", anatomyLangId);
        editor.apply();
    }

    /**
     * Writes a fixed number under "patchNoteVersion"; nothing in this class reads it back.
     */
    public static void markPatchNotesSeen () {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt("patchNoteVersion", 69);
        editor.apply();
    }

    /**
     * Like the setters below, it updates the cache field before apply(), so readers in this
     * process see the new value at once even though apply() writes to disk asynchronously.
     */
    public static void setFingerAlwaysScroll (boolean v) {
        fingerAlwaysScroll = Boolean.valueOf(v);
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("gestureTypeIsOnFingerAlwaysScroll", fingerAlwaysScroll);
        editor.apply();
    }

    public static void setDisplayCrossReference (boolean v) {
        displayCrossReference = Boolean.valueOf(v);
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("displayCrossReference", displayCrossReference);
        editor.apply();
    }

    public static void setDisplayOrientationIcon (boolean v) {
        displayOrientationIcon = Boolean.valueOf(v);
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("displayOrientationIcon", displayOrientationIcon);
        editor.apply();
    }

    /**
     * The boolean is autoboxed into the nullable field that getters check for null.
     */
    public static void setForcedFont (boolean v) {
        forcedFont = v;
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("shouldForcedFont", forcedFont);
        editor.apply();
    }
    public static void setOpenDrawerContent (boolean v) {
        openDrawerContent = Boolean.valueOf(v);
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("OPEN_DRAWER_CONTENT", openDrawerContent);
        editor.apply();
    }


    public static void setInvertedScroll (boolean v) {
        invertedScroll = Boolean.valueOf(v);
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("invertedScroll", invertedScroll);
        editor.apply();
    }

    /**
     * Merges a map of message id to seen time into the JSON array stored under "messagesSeen". For
     * example, stored [{id:a,seen_at:1}] and messages {a:5, b:6} produce
     * [{id:b,seen_at:6},{id:a,seen_at:5}]. New ids come first, and old entries are never dropped.
     */
    public static void updateMessagesSeen(HashMap messages) throws JSONException {
        SharedPreferences.Editor editor = getPreferences().edit();
        JSONArray previous;
        String previousStr = getPreferences().getString("messagesSeen", null);
        JSONObject newObj = new JSONObject();
        JSONArray newList = new JSONArray();
        if (previousStr == null || previousStr.equals("")) {
            previous = new JSONArray();
        } else {
            // Stored text that is not a JSON array throws JSONException here, before anything is
            // written.
            previous = new JSONArray(previousStr);
        }
        ArrayList previousIds = new ArrayList();

        // Collects the stored ids so the first pass can tell which map keys are new.
        for (int i = 0; i < previous.length(); i++) {
            previousIds.add(previous.getJSONObject(i).getString("id"));
        }

        // First pass: appends an object for each map key that has no stored entry.
        for (Object m : messages.entrySet()) {

            newObj = new JSONObject();
            if (!previousIds.contains(((Map.Entry) m).getKey())) {
                newObj.put("id", ((Map.Entry) m).getKey());
                newObj.put("seen_at", ((Map.Entry) m).getValue());
                newList.put(newObj);
            }

        }

        newObj = new JSONObject();
        // Second pass: copies every stored entry, replacing seen_at when the map has a new time
        // for that id.
        for (int i = 0; i < previous.length(); i++) {

            if (!messages.containsKey(previous.getJSONObject(i).getString("id"))) {
                newList.put(previous.getJSONObject(i));
            } else {
                newObj = previous.getJSONObject(i);
                newObj.put("seen_at", messages.get(previous.getJSONObject(i).getString("id")));
                newList.put(newObj);
            }
        }

        editor.putString("messagesSeen", newList.toString());
        editor.apply();
    }

    /**
     * Boxed into textLabelSize so later reads can tell a stored size from not yet loaded.
     */
    public static void setTextLabelSize (float size) {
        textLabelSize = Float.valueOf(size);
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putFloat("textLabelSize", textLabelSize);
        editor.apply();
    }

    /**
     * Stores the mode as its ViewerMode.name string, which getViewerMode parses back with valueOf.
     */
    public static void setViewerMode(int mode) {
        viewerMode = mode;
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("viewerMode", ViewerMode.name(viewerMode));
        editor.apply();
    }

    /**
     * Stores the code of version 2, so getWebServiceVersion then returns 2 unless an earlier entry
     * in values() shares that code.
     */
    public static void resetWebServiceVersion () {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt("web_service_version", WebServiceVersion.code(2));
        editor.apply();
    }

    /**
     * Sends a support email through a chooser: the body is the device and account report, and the
     * user's free text goes into a text attachment. A null message gives an empty attachment.
     */
    public final void sendSupportEmail(FragmentActivity activity, final String message, String screenName) {
        String content = (message != null) ? message : "";
        String subject = getString(R.string.app_name) + " Android" + " Report";
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{
            "contact@support.example"
        });
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, buildSupportInfo(screenName) + "--------------------------\n\n");

        // Lets the receiving mail app read the FileProvider URI of the attachment.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File attachment = null;

        try {
            // The file is placed in the external cache dir, which must be covered by the
            // provider's configured paths for getUriForFile to succeed.
            attachment = File.createTempFile("support", ".txt", getExternalCacheDir());
            try (FileWriter writer = new FileWriter(attachment)) {
                writer.write(content);
                writer.flush();
            }
            // The authority is the package name plus ".provider" and must match the provider
            // declared for this app.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", attachment));
            activity.startActivity(Intent.createChooser(intent, getString(R.string.contact_us)));

        } catch (IOException e) {
            // On an IO failure the free text replaces EXTRA_TEXT, so this email carries the
            // message but no longer the report.
            intent.putExtra(Intent.EXTRA_TEXT, content);
            activity.startActivity(Intent.createChooser(intent, getString(R.string.contact_us)));

        } finally {
            if (attachment != null) {
                attachment.exists();
            }
        }
    }

    /**
     * Defaults to true when nothing is stored.
     */
    public static Boolean getDisplayCrossReference() {

        if (displayCrossReference != null) return displayCrossReference;
        displayCrossReference = getPreferences().getBoolean("displayCrossReference", true);

        return displayCrossReference;
    }

    /**
     * Applies the saved locale to the base context before any resources are loaded through it.
     */
    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        applyLocale(this);
    }

    /**
     * Registers the default network callback on API 24 and later only, because
     * registerDefaultNetworkCallback needs that level.
     */
    @Override
    public final void onCreate() {
        instance = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ConnectivityManager connectivityManager = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);

            try {
                connectivityManager.registerDefaultNetworkCallback(new NetworkMonitor());
                networkCallbackRegistered = false;
            } catch (Exception e) {
                networkCallbackRegistered = false;
            }
        }

        // SQLCipher native libraries must be loaded before any SqlCipherGateway opens an encrypted
        // database.
        SQLiteDatabase.loadLibs(instance);

        // The exceptions below are swallowed, so these checks have no effect
        try {
            boolean debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            if (debug) {
                throw new RuntimeException(debug + " && " + false);
            }
        } catch (Exception ignored) {}

        try {
            boolean debug = Debug.isDebuggerConnected();
            if (debug) {
                throw new RuntimeException(debug + " && " + false);
            }
        } catch (Exception ignored) {}

        Intent wrapper = new Intent();
        // Queues CappingService work with an empty intent, so the service gets no extras.
        CappingService.enqueue(this, wrapper);

        boolean darkMode;
        {
            SharedPreferences prefs = getPreferences();
            darkMode = prefs.getBoolean("dark_mode", false);
        }

        // Sets the app-wide night mode from the "dark_mode" preference before any activity is
        // created; the default is light.
        AppCompatDelegate.setDefaultNightMode(!darkMode ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_YES);

        // Builds the analytics holder from the Firebase instance and the current user's id;
        // UserSession.getCurrent() must be usable at this point.
        analytics = new AnalyticsHolder(FirebaseAnalytics.getInstance(this), UserSession.getCurrent().getUid());
        super.onCreate();
    }

    @Override
    public final void onTerminate() {
        super.onTerminate();
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Each non-null flag is tracked, then dispatched by enum position: 1 turns on and saves
     * panpan, 0 deletes the modules directory tree, and 2 resets taxon ids in the main database.
     * Other positions are only tracked, and an empty list does nothing.
     */
    public static void handleResults(ArrayList headerFlags) {
        if (!headerFlags.isEmpty()) {
            Iterator it = headerFlags.iterator();

            while (it.hasNext()) {
                HeaderFlag flag = (HeaderFlag) it.next();
                if (flag == null) {
                    continue;
                }

                Analytics.trackHeaderFlag(flag);
                // dispatch on the flag's position in HeaderFlag
                switch (flag.ordinal()) {
                    case 1:
                        panPanEnabled = true;
                        SharedPreferences data = getPreferences();
                        SharedPreferences.Editor editor = data.edit();
                        editor.putBoolean("panpan", panPanEnabled);
                        editor.apply();
                        break;
                    case 0:
                        try {
                            // A failure is logged and the loop goes on with the next flag.
                            ModuleFiles.deleteTree(ModuleFiles.getModulesDir());
                        } catch (Exception ex) {
                            // getModulesDir throws MissingExternalStorageException undeclared.
                            ex.printStackTrace();
                        }
                        break;
                    case 2:
                        ModuleDatabase.resetTaxonIds(getDatabase());
                        break;
                }
            }
        }
    }

    /**
     * The colour resource is resolved through the view's own context, so themed or night variants
     * follow that view. SRC_ATOP tints only the drawn pixels and keeps transparency.
     */
    public static void tintImageView (ImageView imageView, int colorResource) {
        if (imageView == null) {
            return;
        }

        imageView.setColorFilter(ContextCompat.getColor(imageView.getContext(), colorResource), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Posts session details and the stored seen-message list as JSON. ResponseUtils fills
     * `results` with header flags, and handleResults applies them before the listener receives the
     * raw response. A network or IO exception propagates, and the listener is not called.
     */
    public static void fetchMessages (ModuleListener listener) throws NetworkException, IOException {
        JSONObject data = new JSONObject();

        try {
            data.put("platform", "Android");
            data.put("product", "vet-anatomy");
            data.put("version", "4.1.4");
            data.put("user_id", UserSession.getCurrent().getUid());
            // An absent email is sent as "no_email", so the server always receives the field.
            data.put("email", (UserSession.getCurrent().getMail() != null) ? UserSession.getCurrent().getMail() : "no_email");
            data.put("muid", getMuid());

            if (UserSession.getCurrent().getSiqSiteName() != null && !UserSession.getCurrent().getSiqSiteName().equals("")) {
                data.put("site_name", UserSession.getCurrent().getSiqSiteName());
            }

            if (UserSession.getCurrent().getProvider() != null && !UserSession.getCurrent().getProvider().equals("")) {
                data.put("provider", UserSession.getCurrent().getProvider());
            }

            if (UserSession.getCurrent().getInvalidationDate() != null) {
                data.put("expire", UserSession.getCurrent().getInvalidationDate());
            }

            UserSession.getCurrent().getInvalidationDate();

            String previousStr = getPreferences().getString("messagesSeen", null);

            // The stored array is sent only when present and non-empty; a malformed value lands in
            // the JSONException catch.
            if (previousStr != null && !previousStr.equals("")) {
                JSONArray previous = new JSONArray(getPreferences().getString("messagesSeen", null));
                data.put("messages_seen", previous);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList results = new ArrayList();

        String res = ResponseUtils.fetch(new URL("https://www.vendor.example/m/messages"), data.toString(), results);
        handleResults(results);

        listener.onModuleReady(res);
    }

    /**
     * Sends a page-view event as a GET with query parameters for a tracking image. It returns
     * without sending when the session has no site id.
     */
    public static void sendPageTag(String DOI, String eventType) throws NetworkException, IOException {
        StringBuilder sb = new StringBuilder();
        UserSession session = UserSession.getCurrent();
        AccessLevel.toStoredValue(UserSession.computeAction(session));
        if (session.getSiqSiteId() == null) {
            return;
        }

        DisplayMetrics displayMetrics = instance.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        String token = session.getToken();
        long time = new Date().getTime();
        // Locale.getDefault() is set by applyLocale, so this follows the app language rather than
        // the device language.
        String lang = Locale.getDefault().getLanguage().toLowerCase();
        String referrer = "https://www.vendor.example/" + lang + "/vet-Anatomy";

        String resolution = "" + width + 'x' + height;
        // Pattern "z" gives the short time-zone name, such as "CET", in the default locale.
        String timeZone = new SimpleDateFormat ("z").format(new Date());

        // The session token is hashed with sha256Hex, so the raw token is not put into the URL.
        String hash = ModuleDatabase.sha256Hex(token);

        // For a non-English locale the DOI gets a language suffix: "10.1/x" with French becomes
        // "10.1/x.fr", and that value is used for both lc and DOI.
        if (!"en".equals(Locale.getDefault().getLanguage().toLowerCase())) {
            sb.append(DOI);
            sb.append('.');
            sb.append(Locale.getDefault().getLanguage().toLowerCase());
            DOI = sb.toString();
        }

        // Each value goes through URLEncoder with UTF-8; its UnsupportedEncodingException is an
        // IOException, which the method declares.
        String params = "?js=1" +
            "&ts=" + time +
            "&lc=" + URLEncoder.encode("https://doi.org/" + DOI, "UTF-8") +
            "&rf=" + URLEncoder.encode(referrer, "UTF-8") +
            "&rs=" + URLEncoder.encode(resolution, "UTF-8") +
            "&ln=" + URLEncoder.encode(lang, "UTF-8") +
            "&tz=" + URLEncoder.encode(timeZone, "UTF-8") +
            "&platform=" + URLEncoder.encode("mobile", "UTF-8") +
            "&database=" + URLEncoder.encode("e-anatomy", "UTF-8") +
            "&eventType=" + URLEncoder.encode(eventType, "UTF-8") +
            "&accountID=" + URLEncoder.encode(session.getSiqSiteId(), "UTF-8") +
            "&access=" + URLEncoder.encode(session.getSiqAccess(), "UTF-8") +
            "&DOI=" + URLEncoder.encode(DOI, "UTF-8") +
            "&sessionId=" + URLEncoder.encode(hash, "UTF-8") +
            "&siteName=" + URLEncoder.encode((session.getSiqSiteName() != null) ? session.getSiqSiteName() : "", "UTF-8");

        ResponseUtils.fetchRaw(new URL("https://vendortag.analytics.example/siqpagetag.gif" + params), false, null);
    }

    /**
     * Copies the context's configuration, sets the saved locale and also makes it the JVM default.
     * It updates the resources of both the given context and the application, so both resolve
     * strings in that language.
     */
    public static void applyLocale(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        Locale locale = getApplicationLocale();
        Locale.setDefault(locale);
        configuration.setLocale(locale);
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        resources.updateConfiguration(configuration, metrics);
        Resources appResources = instance.getResources();
        appResources.updateConfiguration(configuration, metrics);
    }

    /**
     * Builds the plain-text block that starts each support email: app name, version, Play Store
     * presence, structure language, Android version, device id and screen name, followed by
     * account details.
     */
    public static String buildSupportInfo(String screenName)
    {
        String screenContext = "";
        String status = null;
        String message = null;
        UserSession session = UserSession.getCurrent();
        String expires;

        // Guests get no account line; signed-in users get their email.
        if (!UserSession.isGuest()) {
            screenContext = " Vendor Account: " + session.getMail() + '\n';
        }

        int accessLevel = AccessLevel.toStoredValue(
            UserSession.computeAction(session)
        );

        switch (accessLevel) {
            // Stored level 2 reports premium with an expiry date. invalidationDate is in seconds,
            // and institutions get two extra weeks: 2 × 604800 = 1209600 s, so 1700000000 is shown
            // as 1701209600 before conversion to milliseconds.
            case 2:
                Long invalidationDate = session.getInvalidationDate();
                expires = (invalidationDate != null)
                    ? (
                        DateFormat.format("yyyy-MM-dd", new Date(
                            1000L *
                            (session.isInstitution()
                                ? invalidationDate + 2L * 604800L
                                : invalidationDate
                            )
                        )).toString()
                    ) : "?";

                message = " Status: " +
                    instance.getString(R.string.status_premium) + '\n' +
                    " Subscription expires: " + expires + '\n';

                String provider;
                if ((provider = session.getProvider()) != null) {
                    message += " Provider: " + provider + '\n';
                }

                if (session.isInstitution()) {
                    message += " Institution: true" + '\n';
                }
                break;

            // Level 1 reports member status; any other level falls through to unregistered below.
            case 1:
                message = " Status: " + instance.getString(R.string.status_member) + '\n';
                break;

            default:
                break;
        }

        if (message != null)
            status = message;
        else
            status = " Status: " + instance.getString(R.string.status_unregistered) + '\n';

        screenContext += status;

        Integer siteStatus = session.getSiteStatus();
        if (siteStatus != null) {
            screenContext += " Site status: " + siteStatus + '\n';
        }

        // getLanguageName throws IllegalStateException for a code outside its table.
        String languageCode = ModuleDatabase.getLanguageCode(getAnatomyLangId());
        String languageName = getLanguageName(languageCode);

        return ("\n\n" + "--------------------------" +
            '\n' + ' ') +
            "Application: " + instance.getString(R.string.app_name) + '\n' +
            ' ' + "Application version: 4.1.4 (69)" + '\n' +
            ' ' + "Playstore installed: " + (isPlayStoreInstalled() ? "yes" : "no") + '\n' +
            ' ' + "Current structure language: " + languageName + '\n' +
            ' ' + "Android version: " + Build.VERSION.RELEASE + ' ' + '(' + Build.VERSION.SDK_INT + ')' + '\n' +
            ' ' + "Vendor MUID: " + getMuid() + '\n' +
            ' ' + "Screen Name :" + screenName +
            '\n' + screenContext;
    }

    public static List getAvailableLanguageCodes() {
        if (availableLanguageCodes == null)
            availableLanguageCodes = ModuleDatabase.getLanguages();
        return availableLanguageCodes;
    }

    /**
     * Builds one display name per available code, in the same order, so index i in both lists
     * refers to the same language.
     */
    public static List getLanguageNames() {
        if (languageNames != null) {
            return languageNames;
        }

        List languageCodes = getAvailableLanguageCodes();
        languageNames = new ArrayList(languageCodes.size());

        // A code missing from getLanguageName's table throws IllegalStateException here.
        for (Object languageCode : languageCodes) {
            String name = getLanguageName((String)languageCode);
            languageNames.add(name);
        }

        return languageNames;
    }

    /**
     * Converts the current structure-language id back to its code; the id is validated or replaced
     * first by getAnatomyLangId.
     */
    public static String getAnatomyLangCode() {
        return ModuleDatabase.getLanguageCode(getAnatomyLangId());
    }

    /**
     * A stored -1, or an id with no language code in the module database, is replaced by
     * getDefaultLangId and persisted. A stale id from an earlier data set therefore heals itself
     * on first read.
     */
    public static int getAnatomyLangId() {
        if (anatomyLangId != null) return anatomyLangId;
        anatomyLangId = getPreferences().getInt("anatomyLangID", -1);
        if (anatomyLangId == -1 || ModuleDatabase.getLanguageCode(anatomyLangId) == null) {
            setAnatomyLangId(anatomyLangId = getDefaultLangId());
        }
        return anatomyLangId;
    }

    /**
     * Matching is case-insensitive through toUpperCase, so "fr" gives "Français"; a null code
     * throws NullPointerException.
     */
    public static String getLanguageName(String langCode) {
        switch (langCode.toUpperCase()) {
            case "DE":
                return "Deutsch";
            case "EN":
                return "English";
            case "ES":
                return "Español";
            case "FR":
                return "Français";
            case "IT":
                return "Italiano";
            case "JA":
                return "日本語";
            case "KO":
                return "한국어";
            case "LA":
                return "Latina";
            case "PL":
                return "Polski";
            case "PT":
                return "Português";
            case "RU":
                return "Русский";
            case "ZH":
                return "中文 (简体)";
        }

        throw new IllegalStateException("Unknown anatomy language: " + langCode);
    }

    /**
     * Calls getDbLangId only to refresh its cache, then returns the app_lang resource string.
     */
    public static String getAppLanguage() {
        getDbLangId();
        return instance.getString(R.string.app_lang);
    }

    /**
     * On first launch it uses the device language if it is listed in application_languages,
     * otherwise en_US. Only the language code is saved, so a later start rebuilds the locale as
     * "en" without a country.
     */
    public static Locale getApplicationLocale() {
        if (applicationLocale != null) {
            return applicationLocale;
        }
        String localeCode = getPreferences().getString("applicationLocale", null);
        if (localeCode == null) {
            // Reads through getSuperResources, which calls the base class getResources rather than
            // any subclass override.
            String[] availableLanguages = instance.getSuperResources().getStringArray(R.array.application_languages);
            Locale defaultLocale = Locale.getDefault();
            String lang = defaultLocale.getLanguage();
            List availableList = Arrays.asList(availableLanguages);
            if (!availableList.contains(lang)) {
                defaultLocale = new Locale("en", "US");
            }

            applicationLocale = defaultLocale;
            SharedPreferences.Editor editor = getPreferences().edit();
            applicationLocale = defaultLocale;
            editor.putString("applicationLocale", defaultLocale.getLanguage());
            editor.apply();

        } else {
            applicationLocale = new Locale(localeCode);
        }

        return applicationLocale;
    }

    /**
     * Returns available blocks times block size: 1000 blocks of 4096 bytes give 4096000. Any
     * StatFs failure is logged, recorded and rethrown as MissingExternalStorageException.
     */
    public static long getAvailableBytes (String mounts) throws MissingExternalStorageException {
        long bytes = -1;
        long blocks = -1;
        try {
            StatFs stat = new StatFs(mounts);
            bytes = stat.getAvailableBlocksLong();
            blocks = stat.getBlockSizeLong();

        } catch (Exception e) {
            Log.e("e-Anatomy", "Couldn't get available bits: " + mounts, e);
            Analytics.recordError(e, "Couldn't get available bits " + e.getMessage(), "None");
            throw new MissingExternalStorageException();
        }
        return bytes * blocks;
    }

    /**
     * Opened lazily on first use, which requires SQLiteDatabase.loadLibs from onCreate to have
     * run.
     */
    public static DatabaseGateway getDatabase() {
        if (database == null) {
            database = new SqlCipherGateway(instance);
        }

        return database;
    }

    /**
     * Looks up the app_db_lang_default resource code; if the module database has no such language,
     * the subclass fallback id is used.
     */
    public static int getDefaultLangId() {
        String defaultLang = instance.getString(R.string.app_db_lang_default);

        Integer langId = ModuleDatabase.getLanguageId(defaultLang);

        if (langId != null) {
            return langId;
        } else {
            return instance.getFallbackLangId();
        }
    }

    /**
     * Scans the user's product entitlements for this app's product type. enabled and active come
     * from the last matching entry, while level becomes 1 if any matching entry has a level and
     * never goes back to 0.
     */
    public static Options getUserAccess () {
        ProductType myProduct = ProductType.VETANATOMY;
        Iterator iterator = UserSession.getCurrent().loadProductAccess().iterator();
        boolean enabled = false;
        boolean active = false;
        int level = 0;

        for (; iterator.hasNext() ;) {
            ProductAccess entitlement = ((ProductAccess)iterator.next());
            if (entitlement.getProduct() == myProduct) {
                if (entitlement.hasLevel()) level = 1;
                enabled = entitlement.isEnabled();
                active = entitlement.isActive();
            }
        }

        // computeAction 3 maps to access level 2; every other value maps to 1.
        int accessLevel = ((UserSession.computeAction(UserSession.getCurrent()) == 3) ? 2 : 1);
        return new Options(accessLevel, level, enabled, active);
    }

    /**
     * Resolved once and cached; a null lookup result is not cached and fails when unboxed to int,
     * as in the French and Latin getters.
     */
    public static int getEnglishLangId() {
        if (englishLangId == null)
            englishLangId = ModuleDatabase.getLanguageId("EN");

        return englishLangId;
    }

    public static int getFrenchLangId() {
        if (frenchLangId == null)
            frenchLangId = ModuleDatabase.getLanguageId("FR");

        return frenchLangId;
    }

    /**
     * Defaults to true; a non-boolean value stored under the key makes getBoolean throw
     * ClassCastException, and true is then written over it.
     */
    public static boolean isFingerAlwaysScroll() {
        if (fingerAlwaysScroll != null)
            return fingerAlwaysScroll.booleanValue();

        SharedPreferences data = getPreferences();

        try {
            fingerAlwaysScroll = Boolean.valueOf(data.getBoolean("gestureTypeIsOnFingerAlwaysScroll", true));
        } catch (Exception e) {
            boolean setTo = true;
            setFingerAlwaysScroll(setTo);
            fingerAlwaysScroll = Boolean.valueOf(setTo);
        }

        return fingerAlwaysScroll.booleanValue();
    }

    /**
     * Created on first call like the other gateways, and kept in the static field.
     */
    public static DatabaseGateway getLocalStore() {
        if (localStore == null) {
            localStore = new ImageDatabaseGateway(instance);
        }
        return localStore;
    }

    public static int getLatinLangId() {
        if (latinLangId == null)
            latinLangId = ModuleDatabase.getLanguageId("LA");

        return latinLangId;
    }

    /**
     * Looks the id up again whenever the app_db_lang resource differs from the cached code, for
     * example after a locale change. An unknown code falls back to the English id.
     */
    public static int getDbLangId() {
        String langCode = instance.getString(R.string.app_db_lang);
        if ((dbLangId == null) || !langCode.equals(cachedDbLangCode)) {
            cachedDbLangCode = langCode;
            dbLangId = ModuleDatabase.getLanguageId(langCode);

            if (dbLangId == null) {
                cachedDbLangCode = "EN";
                dbLangId = getEnglishLangId();
            }
        }
        return dbLangId;
    }

    /**
     * Reads the preference "<layerType>_layersOpacity", for example "bones_layersOpacity"; the
     * default 1.0 means fully opaque.
     */
    public static float getLayerOpacity (String layerType) {
        Float opacity = (Float) layerOpacities.get(layerType);

        if (opacity == null) {
            String key = layerType + "_layersOpacity";
            SharedPreferences data = getPreferences();
            float defaultValue = 1.0F;
            float value = data.getFloat(key, defaultValue);
            opacity = Float.valueOf(value);
        }

        return opacity.floatValue();
    }

    /**
     * Prefers the system ANDROID_ID. Only when that is null is a random UUID created once and kept
     * under "muid", so later calls return the same value.
     */
    public static String getMuid () {
        Context ctx = instance;

        String id = Settings.Secure.getString(ctx.getContentResolver(), "android_id");
        if (id == null) {
            SharedPreferences data = getPreferences();
            id = data.getString("muid", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = data.edit();
                editor.putString("muid", id);
                editor.apply();
            }
        }
        return id;
    }

    /**
     * Synchronized on the class so that concurrent callers do not build the catalog map at the
     * same time. It returns null for an id with no row.
     */
    public static synchronized String getCatalogCode(int moduleId) {
        return (String)getCatalogCodes().get(moduleId);
    }

    // Resources of the base class, bypassing any subclass override
    private Resources getSuperResources() {
        return super.getResources();
    }
}
