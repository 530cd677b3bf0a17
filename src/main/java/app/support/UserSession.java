/*
 * Holds the signed-in user's session and keeps it as the single row of the user table plus
 * product_access rows, with the loaded session cached in current. getCurrent builds the session
 * from the database on first use. save writes it back and clears the cache so the next read
 * reloads it. logout clears the cache, the rows, the check-in timestamps and, if asked, the saved
 * credentials. applyLoginResponse copies a server AccountInfo into the fields, rewrites the
 * product access rows, hashes the access summary and then checks the server signature with
 * verifySignature, whose key and algorithm names come from getKeyPart.
 */
package app.support;

import app.database.ConflictAlgorithm;
import app.database.DatabaseGateway;
import app.database.UserDatabase;
import app.anatomy.core.AnalyticsRegistry;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Base64;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import fensator.library.application.FensaTorApplication;


import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import net.ixrivan.vetanatomy.R;

import app.model.SiteInfo;


import com.ixrivan.imaioswebandroid.utils.AccountInfo;
import com.ixrivan.imaioswebandroid.utils.HttpStatusCategory;

import app.network.NetworkException;

import app.model.ServerError;

import app.model.ProductAccess;
import app.model.ProductType;

import unnamed.AccessLevel;

import app.analytics.Analytics;

public final class UserSession {

    /**
     * Cached public key text, built on the first getKeyPart(1) call and reused afterwards.
     */
    public static String publicKey = null;

    /**
     * Session cache read by getCurrent, and set to null by save and logout so the next getCurrent
     * reloads from the database.
     */
    public static UserSession current = null;
    public static Thread thread = null;
    public static Long timestamp = null;

    /**
     * Preference key holding the epoch seconds of the last institution save; logout removes it.
     */
    private static final String INSTITUTION_LAST_CHECK_IN_KEY = "InstitutionLastCheckInSecs";
    /**
     * Preference key holding the epoch seconds of the last guest save; logout removes it.
     */
    private static final String ANONYMOUS_LAST_CHECK_IN_KEY = "ALastCheckInSecs";

    static {
        new String(Base64.decode("", 0));
        new String(Base64.decode("", 0));
        new String(Base64.decode("", 0));
        new String(Base64.decode("", 0));
        new String(Base64.decode("", 0));
    }

    /**
     * An empty uid marks a guest session; isGuest, computeAction and applyLoginResponse all test
     * for it.
     */
    public String uid = "";
    public String name = null;
    public String encodedCredentialOne = null;
    public String encodedCredentialTwo = null;
    public String token = null;
    public String serverMessage = null;
    public Long expire = null;
    /**
     * Epoch seconds taken from the server timestamp, or the local clock when the server sends
     * none; it ends the signed string in verifySignature.
     */
    public Long time = null;
    public String nonce = null;
    public String signature = null;
    public String provider = null;
    /**
     * Read from storage only when uid is non-empty, so a guest is never an institution.
     */
    public boolean isInstitution = false;
    public String mail = null;

    // start siq props
    public Integer siteStatus = null;
    public String siqSiteId = null;
    public String siqSiteName = null;
    public String siqAccess = null;
    // end siq props

    public Long maxInvalidationDate = null;

    public Integer deviceCheck = null;
    public String accessHash = null;

    /**
     * uid is still its empty default here, so analytics first gets the guest id.
     */
    public UserSession() {
        Analytics.setUserId(this.uid);
    }

    /**
     * May trigger a database load through getCurrent when no session is cached.
     */
    public static boolean isGuest() {
        return UserSession.getCurrent().getUid().equals("");
    }

    /**
     * Order matters: the cache is dropped before the rows are deleted, so a later getCurrent sees
     * an empty table and yields a guest.
     */
    public static void logout(boolean clearCredentials) {
        if (clearCredentials)
            clearPrefs();

        current = null;

        SharedPreferences.Editor editor = FensaTorApplication.getPreferences().edit();
        editor.remove(INSTITUTION_LAST_CHECK_IN_KEY);
        editor.remove(ANONYMOUS_LAST_CHECK_IN_KEY);
        editor.apply();

        ((UserDatabase) FensaTorApplication.getCloudService()).deleteRows("user", null, null);
        ((UserDatabase) FensaTorApplication.getCloudService()).deleteRows("product_access", null, null);
        try {
            // The Facebook logout runs only when a Facebook token exists; any failure is logged
            // and reported to analytics but not rethrown, so the local logout still stands.
            if (AccessToken.getCurrentAccessToken() != null)
            {
                LoginManager.getInstance().logOut();
            }
        } catch (Exception ex) {
            Log.e("User", "Couldn't logout facebook: " + ex.getMessage());
            Analytics.logError("Couldn't logout facebook: " + ex.getMessage(), "None");
        }
    }

    /**
     * The session's device check value, 0 when it has none (DeleteAccountFragment: 2 hides the
     * subscription warning).
     */
    public static int deviceCheck(UserSession user) {
        return user.deviceCheck == null ? 0 : user.deviceCheck;
    }

    /**
     * Returns the cached session, or builds one from row _id = 1 and caches it; with no row the
     * new instance stays a guest.
     */
    public static UserSession getCurrent() {
        if (UserSession.current != null) {
            return UserSession.current;
        }

        UserSession instance = new UserSession();
        UserDatabase database = (UserDatabase) FensaTorApplication.getCloudService();
        Long date = null;
        Cursor cursor = database.rawQuery2("SELECT * FROM user WHERE _id = 1", null);

        try {
            if (cursor.moveToNext()) {
                instance.uid = cursor.getString(cursor.getColumnIndex("uid"));
                instance.name = cursor.getString(cursor.getColumnIndex("name"));
                instance.mail = cursor.getString(cursor.getColumnIndex("mail"));
                instance.encodedCredentialOne = cursor.getString(cursor.getColumnIndex(""));
                instance.encodedCredentialTwo = cursor.getString(cursor.getColumnIndex(""));
                instance.token = cursor.getString(cursor.getColumnIndex("token"));
                instance.siqSiteId = cursor.getString(cursor.getColumnIndex(""));
                instance.siqSiteName = cursor.getString(cursor.getColumnIndex("siqSiteName"));
                instance.siqAccess = cursor.getString(cursor.getColumnIndex("siqAccess"));
                instance.deviceCheck = cursor.getInt(cursor.getColumnIndex("deviceCheck"));
                instance.accessHash = cursor.getString(cursor.getColumnIndex("accessHash"));

                Analytics.setUserId(instance.uid);

                int expireIndex = cursor.getColumnIndex("expire");
                // Nullable columns are checked with isNull so an empty value stays null instead of
                // becoming 0 or an empty string.
                if (!cursor.isNull(expireIndex))
                    instance.expire = cursor.getLong(expireIndex);
                else
                    instance.expire = null;

                int siteStatusIndex = cursor.getColumnIndex("siteStatus");
                if (!cursor.isNull(siteStatusIndex))
                    instance.siteStatus = cursor.getInt(siteStatusIndex);
                else
                    instance.siteStatus = null;

                int timeIndex = cursor.getColumnIndex("time");
                if (!cursor.isNull(timeIndex))
                    instance.time = cursor.getLong(timeIndex);
                else
                    instance.time = null;

                instance.nonce = cursor.getString(cursor.getColumnIndex("nonce"));

                int signatureIndex = cursor.getColumnIndex("signature");
                if (!cursor.isNull(signatureIndex))
                    instance.signature = cursor.getString(signatureIndex);
                else
                    instance.signature = null;

                int providerIndex = cursor.getColumnIndex("provider");
                if (!cursor.isNull(providerIndex))
                    instance.provider = cursor.getString(providerIndex);
                else
                    instance.provider = null;

                // The institution flag is loaded only for a signed-in uid; a guest always gets
                // false.
                if (!instance.uid.equals("")) {
                    int isInstitutionIndex = cursor.getColumnIndex("isInstitution");
                    if (!cursor.isNull(isInstitutionIndex))
                        instance.isInstitution = cursor.getInt(isInstitutionIndex) == 1;
                    else
                        instance.isInstitution = false;
                } else {
                    instance.isInstitution = false;
                }
            }
        } finally {
            // Any failure while closing the cursor is ignored so that it cannot hide the loaded
            // data.
            try {
                cursor.close();
            } catch (Exception ignored) {}
        }

        // Keeps the largest non-null invalidation date, e.g. rows with 100, null and 250 give 250;
        // with no dated rows it stays null.
        for (ProductAccess access : instance.loadProductAccess()) {
            if(access.invalidationDate != null) {
                if (date != null)
                    date = Math.max(access.invalidationDate, date);
                else
                    date = access.invalidationDate;
            }
        }

        instance.maxInvalidationDate = date;

        UserSession.current = instance;
        return instance;
    }

    /**
     * Supplies the pieces verifySignature needs: 1 is the Base64 public key, 2 and 3 go into the
     * signed string, 5 names the KeyFactory algorithm and 6 the Signature algorithm; other indices
     * fall to the default.
     */
    public static String getKeyPart(int i) {
        switch (i) {
            case 1: {
                if (UserSession.publicKey == null) {
                    // Built from five xorDecode pieces, each with its own key, joined in order;
                    // the result is cached in publicKey.
                    UserSession.publicKey =
                            UserSession.xorDecode('T', new String(Base64.decode("", 3))) +
                            UserSession.xorDecode('z', new String(Base64.decode("", 3))) +
                            UserSession.xorDecode('r', new String(Base64.decode("", 3))) +
                            UserSession.xorDecode('G', new String(Base64.decode("", 3))) +
                            UserSession.xorDecode('4', new String(Base64.decode("", 3)));
                }
                return UserSession.publicKey;
            }
            case 2: return "";
            case 3: return "$";
            case 4: return "1";
            case 5: return "RSA";
            case 6: return "";
            default: return "";
        }
    }

    /**
     * Maps the computed action through AccessLevel.getLevel: level 2 gives 3, anything else gives
     * 1, and a 1 becomes 2 when productIdentifier is non-null and AnalyticsRegistry reports it as
     * cached. For example, level 0 with a cached id gives 2, and with a null id gives 1.
     */
    public static synchronized int resolveAction(UserSession user, Integer productIdentifier) {
        int level = AccessLevel.getLevel(UserSession.computeAction(user));

        int action;
        if (level != 2) {
            action = 1;
        } else {
            action = 3;
        }

        return (action == 3 || productIdentifier == null || !AnalyticsRegistry.isCached(productIdentifier)) ? action : 2;
    }

    /**
     * Result 3 needs a product access entry plus a stored signature that verifies; otherwise a
     * non-empty uid gives 2 and a guest gives 1.
     */
    public static int computeAction(UserSession user) {
        int result = 1;

        if (user.getVetanatomyProduct() != null) {
            if (user.signature != null) {
                // verifySignature failures come back as IllegalStateException, and this wraps them
                // again, so errors reach the caller instead of yielding 1.
                try {
                    if (user.verifySignature()) {
                        result = 3;
                    } else {
                        result = 1;
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        if (result == 1) {
            if (!user.getUid().equals("")) {
                result = 2;
            }
        }

        return result;
    }

    /**
     * Removes the credential copies that save writes for signed-in users.
     */
    public static void clearPrefs() {
        SharedPreferences.Editor editor = FensaTorApplication.getPreferences().edit();
        editor.remove("prefs_saved_u1");
        editor.remove("prefs_saved_u2");
        editor.apply();
    }

    /**
     * XORs each char with the low 16 bits of key, then reverses the text; for example key 1 turns
     * "ba" into "c`", which reverses to "`c".
     */
    public static String xorDecode(int key, String input) {
        char[] chars = input.toCharArray();
        for (int index = 0; index < chars.length; ++index) {
            chars[index] ^= key;
        }
        return new StringBuilder(String.valueOf(chars)).reverse().toString();
    }

    /**
     * Clears the cache first, so the isGuest check below reloads the session from the database
     * rather than using an older cached one.
     */
    public final void save() {
        UserSession.current = null;
        DatabaseGateway gateway = FensaTorApplication.getCloudService();
        String uid = this.uid;
        String userName = this.name;
        String email = this.mail;
        String u1 = this.encodedCredentialOne;
        String u2 = this.encodedCredentialTwo;
        String token = this.token;
        Long expire = this.expire;
        Long time = this.time;
        String nonce = this.nonce;
        String signature = this.signature;
        String provider = this.provider;
        boolean isInstitution = this.isInstitution;
        Integer siteStatus = this.siteStatus;
        String siqSiteId = this.siqSiteId;
        String siqSiteName = this.siqSiteName;
        String siqAccess = this.siqAccess;
        Integer deviceCheck = this.deviceCheck;
        String accessHash = this.accessHash;

        ContentValues values = new ContentValues();
        // The fixed id 1 together with CONFLICT_REPLACE makes each save overwrite the single
        // stored user row, which is the row getCurrent reads.
        values.put("", Integer.valueOf(1));
        values.put("uid", uid);
        values.put("name", userName);
        values.put("mail", email);
        values.put("", u1);
        values.put("", u2);
        values.put("token", token);
        values.put("expire", expire);
        values.put("time", time);
        values.put("nonce", nonce);
        values.put("signature", signature);
        values.put("provider", provider);
        values.put("isInstitution", isInstitution);
        values.put("siteStatus", siteStatus);
        values.put("", siqSiteId);
        values.put("siqSiteName", siqSiteName);
        values.put("siqAccess", siqAccess);
        values.put("deviceCheck", deviceCheck);
        values.put("accessHash", accessHash);

        ConflictAlgorithm conflictAlgorithm = ConflictAlgorithm.CONFLICT_REPLACE;
        ((UserDatabase) gateway).insertWithConflict("user", ((UserDatabase) gateway).toConflictValue(conflictAlgorithm), values);

        // Signed-in users get their encoded credentials saved in preferences, and institutions
        // also get their check-in time; guests only get the anonymous check-in time.
        if (!isGuest()) {
            if (this.isInstitution) {
                SharedPreferences.Editor university = FensaTorApplication.getPreferences().edit();
                // Stored in seconds, not milliseconds.
                university.putLong(UserSession.INSTITUTION_LAST_CHECK_IN_KEY, System.currentTimeMillis() / 1000L);
                university.apply();
            }

            SharedPreferences.Editor prefs = FensaTorApplication.getPreferences().edit();
            prefs.putString("prefs_saved_u1", this.encodedCredentialOne);
            prefs.putString("prefs_saved_u2", this.encodedCredentialTwo);
            prefs.apply();

        } else {
            SharedPreferences.Editor guest = FensaTorApplication.getPreferences().edit();
            guest.putLong(UserSession.ANONYMOUS_LAST_CHECK_IN_KEY, System.currentTimeMillis() / 1000L);
            guest.apply();
        }
    }

    /**
     * Runs a fresh query on every call and returns the first non-null access whose product matches
     * the requested type, or null.
     */
    public final ProductAccess getVetanatomyProduct() {
        ArrayList<ProductAccess> products = loadProductAccess();

        ProductType requestedProduct = ProductType.VETANATOMY;
        for (ProductAccess access : products)  {
            if (access == null) continue;

            ProductType accessProduct = access.product;
            if (accessProduct == null || accessProduct != requestedProduct) continue;

            return access;
        }

        return null;
    }

    /**
     * Treats both a null and a zero invalidation date as having no date, returning null.
     */
    public final Long getInvalidationDate() {
        ProductAccess access = getVetanatomyProduct();

        Long time = null;
        return access != null ? (access.invalidationDate != null && access.invalidationDate != 0 ? access.invalidationDate : time) : time;
    }

    public final String getMail() {
        return mail;
    }

    public final String getName() {
        // An empty name, as stored for guests or when first and last names are missing, is
        // returned as null.
        return ("".equals(this.name) ? null : this.name);
    }

    /**
     * Loads every product_access row whose user_uid matches this session's uid, through a bound
     * parameter; rows with a null product_id are skipped.
     */
    public final ArrayList<ProductAccess> loadProductAccess() {
        ArrayList<ProductAccess> accesses = new ArrayList<>();

        DatabaseGateway gateway = FensaTorApplication.getCloudService();
        String query = "SELECT * FROM " + "product_access" + " WHERE " + "user_uid" + "= ?";
        Cursor cursor = ((UserDatabase) gateway).rawQuery2(query, new String[]{this.getUid()});

        try {
            while (cursor.moveToNext()) {
                String productId = cursor.getString(cursor.getColumnIndex("product_id"));
                Long invalidationDate = cursor.getLong(cursor.getColumnIndex("invalidation_date"));
                Integer validityStatus = cursor.getInt(cursor.getColumnIndex("validity_status"));
                String provider = cursor.getString(cursor.getColumnIndex("provider"));
                // The premium columns count as true only when they hold 1.
                boolean individual = cursor.getInt(cursor.getColumnIndex("individual_premium")) == 1;
                boolean ip = cursor.getInt(cursor.getColumnIndex("ip_premium")) == 1;
                boolean group = cursor.getInt(cursor.getColumnIndex("group_premium")) == 1;

                if (productId == null) continue;

                ProductAccess access = new ProductAccess(productId, invalidationDate, validityStatus, provider, individual, ip, group);
                accesses.add(access);
            }
        } finally {
            try {
                cursor.close();
            } catch (Exception ignored) {}
        }

        return accesses;
    }

    public final String getProvider() {
        return this.provider;
    }

    public final String getSiqAccess() {
        return this.siqAccess;
    }

    public final String getSiqSiteId() {
        return this.siqSiteId;
    }

    public final String getSiqSiteName() {
        return this.siqSiteName;
    }

    public final Integer getSiteStatus() {
        return this.siteStatus;
    }

    public final String getToken() {
        return this.token;
    }

    /**
     * Turns a null uid into the empty guest id and reports the uid to analytics on every call.
     */
    public final String getUid() {
        if (this.uid == null) {
            this.uid = "";
        }

        Analytics.setUserId(this.uid);
        return this.uid;
    }

    public final boolean isInstitution() {
        return this.isInstitution;
    }

    /**
     * A null info leaves the session untouched. The fields that verifySignature signs must all be
     * set before the check near the end, which throws NetworkException when the signature does not
     * match.
     */
    public final void applyLoginResponse(String credentialOne, String credentialTwo, AccountInfo info) throws NetworkException {
        if (info == null) {
            return;
        }
        String empty = "";

        String first;
        // first falls back to empty only when both the incoming and the stored value are null; if
        // just the incoming one is null, first stays null and the stored encoding is kept.
        if (credentialOne == null && this.encodedCredentialOne == null) {
            first = empty;
        } else {
            first = credentialOne;
        }

        String second;
        if (credentialTwo == null && this.encodedCredentialTwo == null) {
            second = empty;
        } else {
            second = credentialTwo;
        }

        if (first != null) {
            this.encodedCredentialOne = Base64.encodeToString(first.getBytes(), 0);
        }

        if (second != null) {
            this.encodedCredentialTwo = Base64.encodeToString(second.getBytes(), 0);
        }

        this.uid = info.uid;
        Analytics.setUserId(this.uid);
        // A guest response clears name, token and mail; a signed-in one builds the name only when
        // both first and last names are present.
        if (this.uid.equals("")) {
            this.name = empty;
            this.token = empty;
            this.mail = null;
        } else {
            this.name = empty;
            if (info.firstName != null && info.lastName != null) {
                this.name = String.format("", info.firstName, info.lastName);
            }

            this.token = info.token != null ? info.token : empty;
            this.mail = info.email;
        }

        // siteStatus and isInstitution are always reset, while the site fields change only when
        // the response carries siteInfo.
        this.siteStatus = 1;
        this.isInstitution = false;
        SiteInfo site = info.siteInfo;
        if (site != null) {
            this.siqSiteId = site.siteId;
            this.siqSiteName = site.siteName;
            this.siqAccess = site.access;
        }

        this.nonce = info.nonce;
        this.signature = info.signature;
        this.time = info.timestamp;
        if (this.time == null) {
            this.time = System.currentTimeMillis() / 1000L;
        }

        this.provider = null;
        this.expire = null;
        ((UserDatabase) FensaTorApplication.getCloudService()).deleteRows("product_access", null, null);
        List<ProductAccess> accesses = info.accesses;
        if (accesses != null) {
            ProductType requestedProduct = ProductType.VETANATOMY;
            Long maxDate = null;

            for (ProductAccess access : accesses) {
                if (access == null) continue;

                ProductType product = access.product;
                Objects.toString(product);
                if (product == null) continue;

                String accessProvider = access.provider;
                // The provider comes from the matching product's entry; if several entries match,
                // the last one wins.
                if (product == requestedProduct) {
                    this.provider = accessProvider;
                }

                Long invalidationDate = access.invalidationDate;
                // Tracks the latest date, e.g. entries dated 50, null and 80 leave maxDate at 80.
                if (invalidationDate != null && (maxDate == null || maxDate < invalidationDate)) {
                    maxDate = invalidationDate;
                }

                DatabaseGateway gateway = FensaTorApplication.getCloudService();
                ContentValues val = new ContentValues();
                val.put("product_id", product.code);
                val.put("invalidation_date", invalidationDate);
                // validity_status is written only for a non-zero status, mapped through
                // AccessLevel.getLevel.
                if (access.validityStatus != 0) {
                    val.put("validity_status", AccessLevel.getLevel(access.validityStatus));
                }

                val.put("user_uid", this.getUid());
                val.put("provider", accessProvider);
                val.put("individual_premium", access.individualPremium);
                val.put("ip_premium", access.ipPremium);
                val.put("group_premium", access.groupPremium);
                ConflictAlgorithm conflictAlgorithm = ConflictAlgorithm.CONFLICT_REPLACE;
                ((UserDatabase) gateway).insertWithConflict("product_access", ((UserDatabase) gateway).toConflictValue(conflictAlgorithm), val);
            }

            // When the list exists but holds no dates this becomes 0; when accesses is null the
            // previous value is kept.
            this.maxInvalidationDate = maxDate == null ? 0L : maxDate;
        }

        this.deviceCheck = info.deviceCheck;
        String accessData = info.accessSummary;
        String hash = null;

        try {
            MessageDigest digest;

            try {
                digest = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException ex) {
                ex.printStackTrace();
                digest = null;
            }

            digest.reset();

            // The SHA-256 hex digest of the access summary becomes accessHash and is one part of
            // the signed string.
            byte[] result = digest.digest(accessData.getBytes());
            StringBuilder builder = new StringBuilder(result.length * 2);

            for (byte bt : result) {
                // Masking with 255 turns each signed byte into 0 to 255 before formatting.
                builder.append(String.format("", bt & 255));
            }

            hash = builder.toString();
        } catch (Exception ignored) { }

        this.accessHash = hash;
        if (!this.verifySignature()) {
            throw new NetworkException(
                    FensaTorApplication.instance.getString(R.string.invalid_server_response),
                    "Invalid server signature", HttpStatusCategory.SUCCESS, null, null);
        }

        // The server message is taken only after the signature check has passed.
        ServerError error = info.error;
        if (error != null) {
            this.serverMessage = error.message;
        }
    }

    /**
     * Joins nine values in a fixed order: max invalidation date, key part 2, nonce, device id, key
     * part 3, device check, uid, access hash and time. It then verifies the Base64 signature over
     * the bytes of that string in the platform default charset.
     */
    public final boolean verifySignature() {
        String localUUID = FensaTorApplication.getMuid();

        try {
            byte[] result;
            String strKey;

            byte[] decodedKey;
            PublicKey pubKey;
            Signature sig;
            result = Base64.decode(this.signature, 0);
            // A null nonce or time is formatted as the text "null" by %s, while a null date,
            // device check or hash adds nothing.
            strKey = String.format("%s%s%s%s%s%s%s%s%s",
                    this.maxInvalidationDate == null ? "" : String.format("", this.maxInvalidationDate),
                    UserSession.getKeyPart(2), this.nonce, localUUID, UserSession.getKeyPart(3),
                    this.deviceCheck == null ? "" : String.format("", this.deviceCheck),
                    this.uid, this.accessHash != null ? this.accessHash : "", this.time);


            decodedKey = Base64.decode( UserSession.getKeyPart(1), 0);
            // Key part 1 is decoded as X.509 SubjectPublicKeyInfo bytes.
            pubKey = KeyFactory.getInstance(UserSession.getKeyPart(5)).generatePublic(new X509EncodedKeySpec(decodedKey));
            sig = Signature.getInstance(UserSession.getKeyPart(6));
            sig.initVerify(pubKey);
            sig.update(strKey.getBytes());
            return sig.verify(result);
        } catch (Exception ex) {
            Log.e("User", "Unknown exception : ", ex);
            throw new IllegalStateException("Unknown exception", ex);
        }
    }
}
