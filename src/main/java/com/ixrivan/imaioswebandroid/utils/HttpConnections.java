/*
 * Resolves the URL through ServerHosts, opens a connection with the given timeouts and request
 * properties, writes a POST payload when there is one, and waits for the response status before
 * returning the connection for the caller to read.
 */
package com.ixrivan.imaioswebandroid.utils;

import app.network.NetworkException;
import app.network.ServerHosts;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Opens the app's HTTP connections: a POST when form parameters or a body are given (the body is
 * sent as JSON), a GET otherwise.
 */
public final class HttpConnections {
    private HttpConnections() {
    }

    public static HttpURLConnection open(URL url, String postParameters, Map<String, String> requestProperties,
                                         String body, RequestOptions options, boolean retry) throws NetworkException {
        // Null options fall back to the defaults: 15000 ms to connect and 30000 ms to read.
        RequestOptions timeouts = options != null ? options : new RequestOptions();
        try {
            HttpURLConnection connection = (HttpURLConnection) ServerHosts.resolve(url).openConnection();
            connection.setConnectTimeout(timeouts.connectTimeout);
            connection.setReadTimeout(timeouts.readTimeout);
            if (requestProperties != null) {
                for (Map.Entry<String, String> property : requestProperties.entrySet()) {
                    connection.setRequestProperty(property.getKey(), property.getValue());
                }
            }
            // A JSON body takes precedence over form parameters; with both null, nothing is
            // written and the connection stays a GET.
            String payload = body != null ? body : postParameters;
            if (payload != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", body != null
                        ? "application/json; charset=utf-8" : "application/x-www-form-urlencoded; charset=utf-8");
                // The stream is closed before the response is requested.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(payload.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Reading the status sends the request, so connection and write failures surface here
            // as NetworkException.
            connection.getResponseCode();
            return connection;
        } catch (IOException e) {
            throw new NetworkException("ERROR", "Couldn't connect to " + url.getHost(), e, null, null, url);
        }
    }
}
