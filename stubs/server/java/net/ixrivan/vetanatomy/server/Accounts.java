/*
 * Stand-in for the account service of the app's server (part of the server stand-in, AppServer).
 */
package net.ixrivan.vetanatomy.server;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * The account service of the app's server (POST /account/login, /account/register,
 * /account/receipt, /account/delete, form-encoded): keeps the accounts it is told about, hands out
 * session tokens, records receipts and deletion requests. It never grants a subscription or
 * premium access: its answers carry no "access" and no signature.
 *
 * Answers are the JSON that ResponseParser.parseUserInfo reads (email, firstName, lastName, uid,
 * timestamp, nonce, token, deviceCheck); a refusal is {"message": text, "code": number} with an
 * HTTP error status, which ResponseParser.parseError reads.
 */
final class Accounts {
    static final int BAD_REQUEST = 1000;
    static final int WRONG_CREDENTIALS = 1001;
    static final int ACCOUNT_EXISTS = 1002;
    static final int NOT_LOGGED_IN = 1003;
    static final int PROVIDER_UNAVAILABLE = 1004;
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final SecureRandom RANDOM = new SecureRandom();

    static final class Account {
        final String uid = hex(16);
        final String email;
        final String firstName;
        final String lastName;
        final String password;

        Account(String email, String firstName, String lastName, String password) {
            this.email = email;
            this.firstName = firstName;
            this.lastName = lastName;
            this.password = password;
        }
    }

    /** A reply: HTTP status and JSON fields. */
    static final class Reply {
        final int status;
        final Map<String, Object> json;

        Reply(int status, Map<String, Object> json) {
            this.status = status;
            this.json = json;
        }
    }

    private final Map<String, Account> byEmail = new ConcurrentHashMap<>();
    private final Map<String, Account> byToken = new ConcurrentHashMap<>();
    private final ServerRecord record;

    Accounts(ServerRecord record) {
        this.record = record;
    }

    Reply register(Map<String, String> form) {
        String email = trim(form.get("email"));
        String password = form.get("password");
        if (email == null || !EMAIL.matcher(email).matches()) {
            return error(400, BAD_REQUEST, "Please enter a valid e-mail address.");
        }
        if (password == null || password.isEmpty()) {
            return error(400, BAD_REQUEST, "Please enter a password.");
        }
        Account account = new Account(email, trim(form.get("firstName")), trim(form.get("lastName")), password);
        if (byEmail.putIfAbsent(key(email), account) != null) {
            return error(409, ACCOUNT_EXISTS, "An account already exists with this e-mail address.");
        }
        return session(account);
    }

    Reply login(Map<String, String> form) {
        if (form.get("provider") != null) {
            // Sign-in providers' tokens can't be checked here: only e-mail accounts sign in.
            return error(403, PROVIDER_UNAVAILABLE, "Sign-in with " + form.get("provider") + " is not available.");
        }
        String email = trim(form.get("email"));
        String password = form.get("password");
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            return error(400, BAD_REQUEST, "Please enter your e-mail address and password.");
        }
        Account account = byEmail.get(key(email));
        if (account == null || !account.password.equals(password)) {
            return error(401, WRONG_CREDENTIALS, "Wrong e-mail address or password.");
        }
        return session(account);
    }

    /** Records the receipt and answers with the account as it stands (never with access). */
    Reply receipt(Map<String, String> form) {
        String token = trim(form.get("token"));
        Account account = token == null || token.isEmpty() ? null : byToken.get(token);
        if (token != null && !token.isEmpty() && account == null) {
            return error(401, NOT_LOGGED_IN, "Your session has expired, please log in again.");
        }
        record.receipts.add(new ServerRecord.Receipt(form.get("kind"), account == null ? null : account.uid,
                account == null ? null : account.email, form.get("receipt")));
        if (account == null) {
            Map<String, Object> guest = new LinkedHashMap<>();
            guest.put("uid", "");
            guest.put("timestamp", System.currentTimeMillis() / 1000L);
            guest.put("nonce", hex(8));
            return new Reply(200, guest);
        }
        return new Reply(200, user(account, token));
    }

    /** Records a request to delete the account of the session's token. */
    Reply delete(Map<String, String> form) {
        Account account = form.get("token") == null ? null : byToken.get(form.get("token"));
        if (account == null) {
            return error(401, NOT_LOGGED_IN, "Please log in to delete your account.");
        }
        record.deletions.add(new ServerRecord.Deletion(account.uid, account.email, "account/delete", form.get("reason")));
        Map<String, Object> json = user(account, form.get("token"));
        json.put("deletionRequested", true);
        return new Reply(200, json);
    }

    /** The account holding this session token, or null. */
    Account byToken(String token) {
        return token == null ? null : byToken.get(token);
    }

    /** The account registered with this e-mail address, or null. */
    Account byEmail(String email) {
        return email == null ? null : byEmail.get(key(email.trim()));
    }

    /** The account registered under this uid, or null. */
    Account byUid(String uid) {
        for (Account account : byEmail.values()) {
            if (account.uid.equals(uid)) return account;
        }
        return null;
    }

    private Reply session(Account account) {
        String token = hex(20);
        byToken.put(token, account);
        return new Reply(200, user(account, token));
    }

    private static Map<String, Object> user(Account account, String token) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("email", account.email);
        json.put("firstName", account.firstName);
        json.put("lastName", account.lastName);
        json.put("uid", account.uid);
        json.put("timestamp", System.currentTimeMillis() / 1000L);
        json.put("nonce", hex(8));
        json.put("token", token);
        json.put("deviceCheck", 2);
        return json;
    }

    static Reply error(int status, int code, String message) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("message", message);
        json.put("code", code);
        return new Reply(status, json);
    }

    private static String trim(String value) {
        return value == null ? null : value.trim();
    }

    private static String key(String email) {
        return email.toLowerCase(java.util.Locale.ROOT);
    }

    static String hex(int bytes) {
        byte[] random = new byte[bytes];
        RANDOM.nextBytes(random);
        StringBuilder hex = new StringBuilder();
        for (byte b : random) hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }
}
