/*
 * Stand-in for the app's own server and the hosts it talks to (api.vendor.example,
 * www.vendor.example, www.imagestore.example, vendortag.analytics.example, help.atlas-support.example
 * and the support-request service), which are not reachable here: one JDK HTTP server
 * (com.sun.net.httpserver) on a free loopback port that does their work on the sample content.
 * It never grants a subscription or premium access.
 */
package net.ixrivan.vetanatomy.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's own server and the hosts it talks to (api.vendor.example,
 * www.vendor.example, www.imagestore.example, the page-tag host, the help centre and its support
 * requests): one JDK HTTP server on a free loopback port. The app keeps its URLs;
 * app.network.ServerHosts sends them here, path and query unchanged, when the system property
 * vetanatomy.server holds {@link #baseUrl()}. Routes:
 * <ul>
 * <li>POST /account/login, /account/register, /account/receipt, /account/delete (form): {@link Accounts}</li>
 * <li>GET /subscription/available: the store product ids on offer, {"yearly": id, "monthly": id}</li>
 * <li>POST /sync/translations (form token, receipt, lang): the translation rows of that language and
 *     Latin, [ixrivan_key, lang_id, value, normalized, translated]</li>
 * <li>GET /i/s/module-images/web/images/vetanatomy/modules/&lt;code&gt;/&lt;code&gt;_lq.zip?v=&lt;zip_version&gt;
 *     and .../&lt;code&gt;/images/v&lt;version&gt;/&lt;hash&gt;: {@link SampleContent}</li>
 * <li>POST /m/messages (JSON of FensaTorApplication.fetchMessages): a JSON array of the in-app
 *     messages not yet seen (see {@link #addMessage})</li>
 * <li>GET /c/&lt;unregistered|hello|bye&gt;: {@link Capping}</li>
 * <li>GET /siqpagetag.gif: the page tag, recorded, answered with a 1x1 GIF</li>
 * <li>POST /api/v2/requests.json (JSON {"request": {"subject", "comment": {"body"}, "requester":
 *     {"name", "email"}, "tags"}}, the shape of Zendesk's request API): a support request, recorded as
 *     feedback (and as an account deletion request when tagged "account_deletion"); answers
 *     {"request": {"id", "subject", "description", "status": "new", "tags"}}, or 422 with
 *     {"error", "description"}</li>
 * <li>GET help, legal, capping and subscription pages: {@link Pages}</li>
 * </ul>
 */
public final class AppServer {
    public static final String PROPERTY = app.network.ServerHosts.PROPERTY;
    /** The store product ids of the yearly and monthly subscriptions that /subscription/available offers. */
    public static final String YEARLY = "vetanatomy.yearly";
    public static final String MONTHLY = "vetanatomy.monthly";
    static final String MODULES = "/i/s/module-images/web/images/vetanatomy/modules/";
    private static final Pattern ZIP = Pattern.compile("([a-z0-9_]+)/([a-z0-9_]+)_lq\\.zip");
    private static final Pattern IMAGE = Pattern.compile("([a-z0-9_]+)/images/v(\\d+)/([0-9a-f]{64})");
    private static final byte[] GIF = Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");
    private static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer http;
    private final ExecutorService executor;
    private final SampleContent content;
    private final ServerRecord record = new ServerRecord();
    private final Accounts accounts = new Accounts(record);
    private final Capping capping = new Capping(accounts);
    private final List<Map<String, Object>> messages = new CopyOnWriteArrayList<>();
    private final AtomicLong requestIds = new AtomicLong(1000);

    private AppServer(SampleContent content) throws IOException {
        this.content = content;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "app-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * Starts a server on the sample content of target/generated-assets (or the folder in the
     * system property vetanatomy.server.assets).
     */
    public static AppServer start() {
        try {
            return new AppServer(new SampleContent(new File(System.getProperty("vetanatomy.server.assets", "target/generated-assets"))));
        } catch (Exception e) {
            throw new IllegalStateException("Couldn't start the server stand-in", e);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** http://127.0.0.1:&lt;port&gt;, the value for the system property vetanatomy.server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public ServerRecord record() {
        return record;
    }

    /**
     * Adds an in-app message for the clients that have not seen it, in English, in the shape the
     * app lists (app.ui.ContentAdapter): {id, last_modified, data: {default_lang, pill colours,
     * translation: [{en: {title, message, pills_title}}]}}.
     */
    public void addMessage(String id, String title, String content) {
        Map<String, Object> text = new LinkedHashMap<>();
        text.put("title", title);
        text.put("message", content);
        text.put("pills_title", "News");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("default_lang", "en");
        data.put("pills_light_color", "#2f6f8f");
        data.put("pills_text_light_color", "#ffffff");
        data.put("pills_dark_color", "#8fc3dc");
        data.put("pills_text_dark_color", "#000000");
        data.put("translation", List.of(Map.of("en", text)));
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("id", id);
        message.put("last_modified", System.currentTimeMillis());
        message.put("data", data);
        messages.add(message);
    }

    /** How many devices use the account with this uid, as the capping service counts them. */
    public int devicesInUse(String uid) {
        return capping.devicesInUse(uid);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = decode(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String text = new String(body, StandardCharsets.UTF_8);
            String method = exchange.getRequestMethod();
            record.requests.add(new ServerRecord.Request(method, path, query, text));
            if (method.equals("POST")) {
                post(exchange, path, text);
            } else {
                get(exchange, path, query);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "application/json", json(Accounts.error(500, Accounts.BAD_REQUEST, "Server error: " + e).json));
        } finally {
            exchange.close();
        }
    }

    private void post(HttpExchange exchange, String path, String body) throws IOException {
        Map<String, String> form = decode(body);
        Accounts.Reply reply;
        switch (path) {
            case "/account/login":
                reply = accounts.login(form);
                break;
            case "/account/register":
                reply = accounts.register(form);
                break;
            case "/account/receipt":
                reply = accounts.receipt(form);
                break;
            case "/account/delete":
                reply = accounts.delete(form);
                break;
            case "/subscription/available":
                send(exchange, 200, "application/json", json(subscriptions()));
                return;
            case "/sync/translations":
                sync(exchange, form);
                return;
            case "/m/messages":
                messages(exchange, body);
                return;
            case "/api/v2/requests.json":
                supportRequest(exchange, body);
                return;
            default:
                send(exchange, 404, "application/json", json(Accounts.error(404, Accounts.BAD_REQUEST, "No service at " + path).json));
                return;
        }
        send(exchange, reply.status, "application/json", json(reply.json));
    }

    private void get(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (path.startsWith(MODULES)) {
            String rest = path.substring(MODULES.length());
            Matcher zip = ZIP.matcher(rest);
            if (zip.matches() && zip.group(1).equals(zip.group(2)) && content.zipVersions.containsKey(zip.group(1))
                    && String.valueOf(content.zipVersions.get(zip.group(1))).equals(query.get("v"))) {
                send(exchange, 200, "application/zip", content.moduleZip(zip.group(1)));
                return;
            }
            Matcher image = IMAGE.matcher(rest);
            SampleContent.Image found = image.matches()
                    ? content.imageByName(image.group(1), Integer.parseInt(image.group(2)), image.group(3)) : null;
            if (found != null) {
                send(exchange, 200, "image/png", SampleContent.slicePng(found));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.equals("/subscription/available")) {
            send(exchange, 200, "application/json", json(subscriptions()));
        } else if (path.startsWith("/c/") && Set.of("unregistered", "hello", "bye").contains(path.substring(3))) {
            send(exchange, 200, "application/json", json(capping.status(path.substring(3), query)));
        } else if (path.equals("/siqpagetag.gif")) {
            if (query.get("eventType") == null || query.get("DOI") == null) {
                send(exchange, 400, "text/plain", "eventType and DOI are required".getBytes(StandardCharsets.UTF_8));
                return;
            }
            record.pageTags.add(query);
            send(exchange, 200, "image/gif", GIF);
        } else {
            String page = Pages.page(path);
            send(exchange, page == null ? 404 : 200, "text/html; charset=utf-8",
                    (page == null ? Pages.notFound(path) : page).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The store product ids of the subscriptions on offer (ContentFetcher.fetchAvailableSubscription). */
    private static Map<String, Object> subscriptions() {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("yearly", YEARLY);
        json.put("monthly", MONTHLY);
        return json;
    }

    private void sync(HttpExchange exchange, Map<String, String> form) throws IOException {
        String lang = form.get("lang") == null ? "EN" : form.get("lang").toUpperCase(java.util.Locale.ROOT);
        Integer langId = content.languages.containsKey(lang) ? content.languages.get(lang) : content.languages.get("EN");
        List<Object[]> rows = new ArrayList<>(content.translationRows(langId));
        Integer latin = content.languages.get("LA");
        if (latin != null && !latin.equals(langId)) {
            rows.addAll(content.translationRows(latin));
        }
        send(exchange, 200, "application/json", JSON.writeValueAsBytes(rows));
    }

    private void messages(HttpExchange exchange, String body) throws IOException {
        Map<?, ?> request;
        try {
            request = JSON.readValue(body, Map.class);
        } catch (IOException e) {
            send(exchange, 400, "application/json", json(Accounts.error(400, Accounts.BAD_REQUEST, "Invalid request").json));
            return;
        }
        Set<Object> seen = new HashSet<>();
        if (request.get("messages_seen") instanceof List) {
            for (Object entry : (List<?>) request.get("messages_seen")) {
                if (entry instanceof Map) seen.add(((Map<?, ?>) entry).get("id"));
            }
        }
        List<Map<String, Object>> unseen = new ArrayList<>();
        if ("vet-anatomy".equals(request.get("product"))) {
            for (Map<String, Object> message : messages) {
                if (!seen.contains(message.get("id"))) unseen.add(message);
            }
        }
        send(exchange, 200, "application/json", JSON.writeValueAsBytes(unseen));
    }

    private void supportRequest(HttpExchange exchange, String body) throws IOException {
        Map<?, ?> request;
        try {
            request = (Map<?, ?>) JSON.readValue(body, Map.class).get("request");
        } catch (IOException | ClassCastException e) {
            request = null;
        }
        Map<?, ?> comment = request == null || !(request.get("comment") instanceof Map) ? null : (Map<?, ?>) request.get("comment");
        Map<?, ?> requester = request == null || !(request.get("requester") instanceof Map) ? Map.of() : (Map<?, ?>) request.get("requester");
        String text = comment == null || comment.get("body") == null ? "" : comment.get("body").toString().trim();
        Object email = requester.get("email");
        if (text.isEmpty() || !(email instanceof String) || !((String) email).matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("error", "RecordInvalid");
            error.put("description", text.isEmpty() ? "Description: cannot be blank" : "Requester: email is invalid");
            send(exchange, 422, "application/json", json(error));
            return;
        }
        List<String> tags = new ArrayList<>();
        if (request.get("tags") instanceof List) {
            for (Object tag : (List<?>) request.get("tags")) tags.add(String.valueOf(tag));
        }
        String subject = request.get("subject") == null ? null : request.get("subject").toString();
        Object name = requester.get("name");
        long id = requestIds.incrementAndGet();
        record.feedback.add(new ServerRecord.Feedback(id, subject, text, name == null ? null : name.toString(), (String) email, tags));
        if (tags.contains("account_deletion")) {
            Accounts.Account account = accounts.byEmail((String) email);
            record.deletions.add(new ServerRecord.Deletion(account == null ? null : account.uid, (String) email, "support request", text));
        }
        Map<String, Object> created = new LinkedHashMap<>();
        created.put("id", id);
        created.put("subject", subject);
        created.put("description", text);
        created.put("status", "new");
        created.put("tags", tags);
        send(exchange, 200, "application/json", json(Map.of("request", created)));
    }

    private static byte[] json(Map<String, ?> json) throws IOException {
        return JSON.writeValueAsBytes(json);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Decodes a query string or a form body; a body that is not a form gives no pairs. */
    static Map<String, String> decode(String text) {
        Map<String, String> pairs = new LinkedHashMap<>();
        if (text == null || text.isEmpty() || text.startsWith("{") || text.startsWith("[")) {
            return pairs;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            pairs.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return pairs;
    }
}
