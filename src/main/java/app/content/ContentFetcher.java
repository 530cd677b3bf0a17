package app.content;

import android.database.Cursor;

import app.anatomy.core.ImageDownloadTask;
import app.cache.CacheConfig;
import app.data.DatabaseTask;
import app.database.DatabaseCallback;
import app.database.DatabaseGateway;
import app.network.NetworkException;
import app.support.ModuleFiles;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.ixrivan.imaioswebandroid.utils.DownloadResult;
import com.ixrivan.imaioswebandroid.utils.ProgressListener;
import com.ixrivan.imaioswebandroid.utils.ResponseParser;
import com.ixrivan.imaioswebandroid.utils.ResponseResult;
import com.ixrivan.imaioswebandroid.utils.ResponseUtils;

import fensator.library.application.FensaTorApplication;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's client of its content server: the data sync, the module image archives, the account
 * calls and the purchase receipts; and the module range query that the viewer's bundles start
 * from.
 */
public final class ContentFetcher {
    public static final String API = "https://api.vendor.example/";
    public static final String MODULES = "https://www.imagestore.example/i/s/module-images/web/images/vetanatomy/modules/";

    private ContentFetcher() {
    }

    private static String form(String... pairs) {
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                if (pairs[i + 1] == null) continue;
                if (sb.length() > 0) sb.append('&');
                sb.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static ResponseResult failed(NetworkException e) {
        ResponseResult result = new ResponseResult();
        result.success = false;
        result.error = e;
        result.status = e.category;
        result.body = e.getMessage();
        return result;
    }

    /**
     * Syncs the content database with the server: downloads the translation rows and imports them,
     * reporting progress to the callback.
     */
    public static ResponseResult fetch(String token, String receipt, DatabaseCallback callback) throws IOException {
        File file = File.createTempFile("sync", ".json", FensaTorApplication.instance.getCacheDir());
        try {
            ResponseUtils.fetchToFile(new URL(API + "sync/translations"),
                    form("token", token, "receipt", receipt, "lang", FensaTorApplication.getAppLanguage()),
                    false, null, file, null, null, null, null);
            importFile(file, callback);
            ResponseResult result = new ResponseResult();
            result.success = true;
            return result;
        } catch (NetworkException e) {
            return failed(e);
        } finally {
            file.delete();
        }
    }

    /**
     * Imports a file of translation rows into the content database in one transaction.
     */
    public static void importFile(File file, DatabaseCallback callback) throws IOException {
        int rows = 0;
        JsonParser parser = new JsonFactory().createParser(file);
        try {
            int depth = 0;
            JsonToken token;
            while ((token = parser.nextToken()) != null) {
                if (token == JsonToken.START_ARRAY) {
                    if (++depth == 2) rows++;
                } else if (token == JsonToken.END_ARRAY) {
                    depth--;
                }
            }
        } finally {
            parser.close();
        }
        DatabaseGateway database = FensaTorApplication.getDatabase();
        database.runInTransaction(new DatabaseTask(callback, file, database, Math.max(1, rows), null));
    }

    /**
     * Downloads a module's image archive to its place under the modules folder. The result carries
     * the bytes downloaded so far, this archive included.
     */
    public static FetchResult fetchItem(ContentItem item, ProgressListener listener, long processedBytes,
                                        long totalBytes, boolean retry) throws IOException {
        File target = ModuleFiles.getModuleFile(item.code);
        target.getParentFile().mkdirs();
        File part = new File(target.getPath() + ".part");
        try {
            String response = ResponseUtils.execute(new URL(MODULES + item.code + "/" + item.code + "_lq.zip?v=" + item.version),
                    null, false, null, part, null, null, null, retry, listener, processedBytes, totalBytes, null);
            long downloaded = new JSONObject(response).getLong("downloadedSize");
            if (!part.renameTo(target)) {
                throw new IOException("Couldn't save " + target);
            }
            return new FetchResult(downloaded, new DownloadResult(true, null, null));
        } catch (NetworkException e) {
            part.delete();
            return new FetchResult(processedBytes, new DownloadResult(false, e, e.getMessage()));
        } catch (JSONException e) {
            part.delete();
            throw new IOException(e);
        }
    }

    /**
     * Downloads a module onto the device (the download queue's job): its image archive, then each
     * of its image rows not yet downloaded (ImageDownloadTask, which stores the image and marks the
     * row), the share of rows done going to the listener, until the queue is stopped (interrupted).
     * It succeeds once every image row of the module is downloaded; the list of downloaded modules
     * is then read again.
     */
    public static FetchResult downloadModule(ContentItem item, ProgressListener listener, long processedBytes,
                                             long totalBytes, boolean retry) throws IOException {
        FetchResult archive = fetchItem(item, null, processedBytes, totalBytes, retry);
        if (!archive.status.success) {
            return archive;
        }
        DatabaseGateway images = FensaTorApplication.getLocalStore();
        Cursor rows = images.rawQuery2("SELECT contrast, sort_order FROM image WHERE downloaded = 0 AND module_ixrivan_code = ?", new String[]{item.code});
        try {
            ImageDownloadTask task = new ImageDownloadTask(null, item.code, null, null, item.version, null);
            while (rows.moveToNext() && !Thread.currentThread().isInterrupted()) {
                task.loadImage(rows.getInt(1), rows.getString(0));
                listener.onProgress(100 * (rows.getPosition() + 1) / rows.getCount(), null, null);
            }
        } finally {
            rows.close();
        }
        FensaTorApplication.cachedList = CacheConfig.load(images);
        return new FetchResult(archive.downloadedBytes, new DownloadResult(FensaTorApplication.cachedList.contains(item.code), null, null));
    }

    /**
     * Signs in: kind 1 with e-mail and password, kind 2 with a sign-in provider and its token.
     */
    public static ResponseResult authenticate(int kind, String user, String secret, String token) throws IOException {
        String params = kind == 2
                ? form("provider", user, "email", secret, "token", token)
                : form("email", user, "password", secret, "token", token);
        return account("account/login", params);
    }

    public static ResponseResult register(String firstName, String lastName, String email, String password) throws IOException {
        return account("account/register", form("firstName", firstName, "lastName", lastName, "email", email, "password", password));
    }

    /**
     * Sends a store receipt so that the server can check the purchase and update the account.
     */
    public static ResponseResult sendReceipt(int kind, String token, String uid, String receipt) throws IOException {
        return account("account/receipt", form("kind", String.valueOf(kind), "token", token, "uid", uid, "receipt", receipt));
    }

    private static ResponseResult account(String path, String params) throws IOException {
        try {
            String body = ResponseUtils.fetch(new URL(API + path), params, null);
            ResponseResult result = new ResponseResult();
            result.source = ResponseParser.parseUserInfo(body);
            result.success = result.source.error == null;
            result.body = result.success ? body : result.source.error.message;
            return result;
        } catch (NetworkException e) {
            return failed(e);
        }
    }

    /**
     * The store product ids on sale: GET subscription/available answers
     * {"yearly": "<product id>", "monthly": "<product id>"}.
     */
    public static AvailableSubscription fetchAvailableSubscription() throws IOException, JSONException {
        AvailableSubscription available = new AvailableSubscription();
        try {
            JSONObject json = new JSONObject(ResponseUtils.fetch(new URL(API + "subscription/available"), null, null));
            available.result = new ResponseResult();
            available.result.success = true;
            available.yearlyId = json.optString("yearly", null);
            available.monthlyId = json.optString("monthly", null);
        } catch (NetworkException e) {
            available.result = failed(e);
        }
        return available;
    }

    public static final class AvailableSubscription {
        public ResponseResult result;
        public String yearlyId;
        public String monthlyId;
    }

    public static String getSubscribeUrl() {
        return "https://www.vendor.example/" + FensaTorApplication.getSiteAccess() + "/subscribe/vet-anatomy";
    }

    /**
     * The taxon's patronym (its eponym), read for the structure card. It has one spelling, shown as
     * the eponym of the anatomy language; the Latin eponym is null.
     */
    public static String getEponym(DatabaseGateway database, int taxonId, int taId, int langId) {
        if (langId == FensaTorApplication.getLatinLangId()) {
            return null;
        }
        Cursor c = database.rawQuery2("SELECT patronym FROM taxon WHERE _id = ? AND ta_id = ?",
                new String[]{String.valueOf(taxonId), String.valueOf(taId)});
        String value = null;
        if (c.moveToNext()) {
            value = c.getString(0);
        }
        c.close();
        return value;
    }

    /**
     * The first and last slice positions of a module, as start_index and end_index.
     */
    public static Cursor queryModule(DatabaseGateway database, int moduleId) {
        return database.rawQuery2("SELECT MIN(s.sort_order) AS start_index, MAX(s.sort_order) AS end_index FROM slice s JOIN series se ON se._id = s.series_id WHERE se.module_id = ?",
                new String[]{String.valueOf(moduleId)});
    }
}
