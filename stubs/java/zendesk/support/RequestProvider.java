/*
 * Stand-in for Zendesk's zendesk.support.RequestProvider (the Zendesk SDK is not served): creates
 * a support request on the help desk (POST /api/v2/requests.json, requester from the identity set
 * on zendesk.core.Zendesk) off the main thread and answers the callback on the main thread. The
 * connection goes through HttpConnections.open, so the server host setting applies.
 */
package zendesk.support;

import android.os.Handler;
import android.os.Looper;

import com.ixrivan.imaioswebandroid.utils.HttpConnections;
import com.zendesk.service.ErrorResponseAdapter;
import com.zendesk.service.ZendeskCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Identity;
import zendesk.core.Zendesk;

public class RequestProvider {
    /**
     * Unlike the Zendesk SDK, which sends requests to the help-desk URL given to
     * Zendesk.INSTANCE.init, this stub always posts to this one fixed address; it has no init and
     * no setting for the URL.
     */
    public static final String REQUESTS_URL = "https://help.atlas-support.example/api/v2/requests.json";

    public void createRequest(final CreateRequest request, final ZendeskCallback<Request> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Request created = null;
            ErrorResponseAdapter error;
            try {
                Identity identity = Zendesk.INSTANCE.getIdentity();
                JSONObject requester = new JSONObject();
                if (identity instanceof AnonymousIdentity) {
                    requester.put("name", ((AnonymousIdentity) identity).getName());
                    requester.put("email", ((AnonymousIdentity) identity).getEmail());
                }
                JSONObject body = new JSONObject();
                body.put("subject", request.getSubject());
                body.put("comment", new JSONObject().put("body", request.getDescription()));
                body.put("requester", requester);
                body.put("tags", new JSONArray(request.getTags() == null ? java.util.Collections.emptyList() : request.getTags()));
                HttpURLConnection connection = HttpConnections.open(new URL(REQUESTS_URL), null, null,
                        new JSONObject().put("request", body).toString(), null, false);
                int status = connection.getResponseCode();
                String text = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
                if (status == 200 || status == 201) {
                    JSONObject answer = new JSONObject(text).getJSONObject("request");
                    created = new Request(answer.optString("id"), answer.optString("subject", null),
                            answer.optString("description", null), answer.optString("status", null));
                    error = null;
                } else {
                    JSONObject answer = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                    error = new ErrorResponseAdapter(answer.optString("description", answer.optString("error", "HTTP " + status)), status, text);
                }
            } catch (Exception e) {
                error = new ErrorResponseAdapter(String.valueOf(e.getMessage()));
            }
            final Request result = created;
            final ErrorResponseAdapter failure = error;
            main.post(() -> {
                if (failure == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(failure);
                }
            });
        }, "zendesk-request").start();
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
