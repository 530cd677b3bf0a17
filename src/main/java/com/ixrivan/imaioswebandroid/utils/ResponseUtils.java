/*
 * Sends HTTP requests through HttpConnections and turns each response into a string or a file.
 * fetch, fetchToFile and fetchRaw all call execute. execute retries opening the connection, adds
 * any header flags it finds to the caller's list, and reads either the error body or the success
 * body. A plain body is returned as text or streamed to a file with throttled progress callbacks.
 * When decoding is requested, the body is JSON whose Base64 "data" field is AES-decrypted and
 * zlib-inflated before being returned or written. The readers, streams and connection held in
 * locals are closed in one finally block on every path.
 */
package com.ixrivan.imaioswebandroid.utils;

import android.util.Base64;
import android.util.Log;


import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.network.NetworkException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixrivan.imaioswebandroid.utils.RequestOptions;

/**
 * Helpers to send a request and read the server response.
 */
public abstract class ResponseUtils {

    /**
     * Fetch.
     *
     * @param raw the url to request
     * @param postParameters the post parameters
     * @param flags receives the flags found in the response headers
     * @return the response body
     */
    public static String fetch(URL raw, String postParameters,
                               ArrayList<HeaderFlag> flags) throws NetworkException, IOException {
        // Retries are on, and there is no decoding, no file and no listener, so the result is the
        // body text with its line breaks removed.
        return execute(raw, postParameters, false, null, null, null, null, null, true, null, 0, 0, flags);
    }

    /**
     * Fetch.
     *
     * @param raw            the url to request
     * @param postParameters the post parameters
     * @param file           file to write response
     * @return the response body
     */
    public static String fetchToFile(URL raw, String postParameters, boolean repeat, String nonce,
                                     File file, HashMap<String, String> requestProperties, String body,
                                     RequestOptions requestOptions, ArrayList<HeaderFlag> flags)
            throws NetworkException, IOException {
        // Retry is always on, and loadedSize and totalSize are both 0 with no listener, so no
        // progress callbacks are made.
        return execute(
                raw,
                postParameters,
                repeat,
                nonce,
                file,
                requestProperties,
                body,
                requestOptions,
                true,
                null,
                0,
                0,
                flags
        );
    }

    /**
     * Opens the connection, with up to three attempts, and reads the response. When {@code repeat} is set,
     * the body is an encrypted and compressed payload that is decrypted and inflated. When {@code file}
     * is given, the body is written to it.
     */
    public static String execute(URL raw, String postParameters,
                                  boolean repeat, String nonce, File file, HashMap<String, String> requestProperties,
                                  String body, RequestOptions requestOptions, boolean retry, ProgressListener progressListener,
                                  long loadedSize, long totalSize, ArrayList<HeaderFlag> flags) throws NetworkException, IOException {
        // Declared outside the try so the finally block can close whatever was opened.
        // responseCode stays -1 until a status is read, and that value shows up in error messages.
        HttpURLConnection conn = null;
        BufferedReader response = null;
        InputStream in = null;
        BufferedOutputStream out = null;
        BufferedReader reader = null;
        int responseCode = -1;
        try {
            String responseAsString = null;
            try {
                int retryCount = 1;
                while (conn == null && retryCount <= 3) {
                    // The third attempt always passes false to open, even when retry is set.
                    boolean shouldRetry = retry && retryCount < 3;
                    try {
                        conn = HttpConnections.open(raw, postParameters, requestProperties,
                                body, requestOptions, shouldRetry);
                    } catch (NetworkException e) {
                        // A failed attempt waits 2 s before the next one. Attempts 1 and 2 can
                        // fail this way, and a failure on attempt 3 rethrows its exception.
                        if (retryCount != 3) {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException ex) {
                                // The interrupt flag is restored and the connection error is
                                // thrown rather than waiting.
                                Thread.currentThread().interrupt();
                                throw e;
                            }
                        } else {
                            throw e;
                        }
                    }
                    retryCount += 1;
                }

                responseCode = conn.getResponseCode();
                Map<String, List<String>> headerFields = conn.getHeaderFields();
                if (flags != null) {
                    // Only a header's presence is checked, not its value. Flags are appended, so a
                    // list reused across calls can hold duplicates.
                    if (headerFields.containsKey(HeaderFlag.ORDER_66.headerName)) {
                        flags.add(HeaderFlag.ORDER_66);
                    }
                    if (headerFields.containsKey(HeaderFlag.PANPAN.headerName)) {
                        flags.add(HeaderFlag.PANPAN);
                    }
                    if (headerFields.containsKey(HeaderFlag.ASPIRATEUR.headerName)) {
                        flags.add(HeaderFlag.ASPIRATEUR);
                    }
                }
                // A 501 status is reported as NOT_IMPLEMENTED before any body is read.
                if (responseCode == HttpURLConnection.HTTP_NOT_IMPLEMENTED) {
                    throw new NetworkException(null, null, HttpStatusCategory.NOT_IMPLEMENTED, null, null);
                }
                // Any status other than 200 reads the error stream as text, so error bodies go
                // through the same decoding and return path as successful ones.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    InputStream errorStream = conn.getErrorStream();
                    if (errorStream == null) {
                        throw new IOException("No response body");
                    }
                    response = new BufferedReader(new InputStreamReader(errorStream));
                } else if (file != null && !repeat) {
                    in = new BufferedInputStream(conn.getInputStream(), 8192);
                } else {
                    // A success body is read as text when no file is given, or when the body must
                    // be decoded first.
                    response = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                }

                if (response != null) {
                    StringBuilder buffer = new StringBuilder();
                    String line;
                    // readLine drops line terminators, so "a\nb" becomes "ab".
                    while ((line = response.readLine()) != null) {
                        buffer.append(line);
                    }
                    responseAsString = buffer.toString();
                }
            } catch (IOException e) {
                // I/O failures in this block are logged and rethrown as NetworkException with the
                // status read so far (-1 if none).
                Log.e("RESPONSE_UTILS", "Couldn't get reponse from server :" + responseCode + " : " + e.getClass());
                throw new NetworkException("ERROR", "Fail to get response [" + responseCode + "]", e, null,
                        null, raw);
            }

            HttpStatusCategory statusCategory = HttpStatusCategory.fromStatusCode(responseCode);

            // Taken when no decoding is requested. responseAsString is null here only when a 200
            // body was left as a stream for the file.
            if (!repeat || responseAsString == null) {
                if (file != null) {
                    if (in != null) {
                        // Counting starts from loadedSize, so a resumed download reports the
                        // running total. For example, loadedSize 1000 plus a 1000-byte read
                        // against totalSize 4000 gives 50 percent.
                        long downloadedSize = loadedSize;
                        long oldTime = System.nanoTime();
                        // FileOutputStream(file) truncates the file, so the file holds only this
                        // response's bytes even when counting starts above zero.
                        out = new BufferedOutputStream(
                                new FileOutputStream(file), 8192);
                        byte[] buffer = new byte[8192];
                        int len = in.read(buffer);
                        while (len != -1) {
                            downloadedSize += len;
                            // A totalSize of -1 means the expected length is read from the
                            // response's Content-Length.
                            if (totalSize == -1) {
                                totalSize = conn.getContentLength();
                            }
                            double dSize = downloadedSize;
                            double tSize = totalSize;
                            // 512 of 2048 bytes gives floor(25.0) = 25. A totalSize of 0 makes the
                            // double division infinite or NaN, so p becomes Integer.MAX_VALUE or
                            // 0.
                            int p = (int) Math.floor((dSize / tSize) * 100d);
                            long newTime = System.nanoTime();
                            // Progress is reported at most once per 100 ms, measured in
                            // nanoseconds. A download that ends within 100 ms triggers no
                            // callback.
                            if (newTime - oldTime > 100 * 1000000L) {
                                if (progressListener != null) {
                                    progressListener.onProgress(p, downloadedSize, totalSize);
                                }
                                oldTime = newTime;
                            }
                            out.write(buffer, 0, len);
                            len = in.read(buffer);
                        }
                        out.flush();
                        out.close();
                        in.close();
                        JSONObject result = new JSONObject();
                        try {
                            result.put("downloadedSize", downloadedSize);
                        } catch (JSONException e) {
                            Log.e("RESPONSE_UTILS", "ERROR PUT DOWLOADED SIZE ", e);
                        }
                        // A streamed download returns JSON such as {"downloadedSize":n}, where n
                        // includes loadedSize.
                        return result.toString();
                    } else {
                        // A file was requested but the status was not 200, so the error body was
                        // read as text and nothing was streamed.
                        Log.e("RESPONSE_UTILS", "Invalid server response");
                        throw new NetworkException(null, "Invalid server response",
                                HttpStatusCategory.fromStatusCode(responseCode), null, raw);
                    }
                }
                return responseAsString;
            } else {
                Map<String, String> dico = null;
                // The decoded path expects a flat JSON object whose values are read as strings:
                // "nonce", "data" and "message".
                JsonParser parser = new JsonFactory().createParser(responseAsString);

                // Both key and IV are 16-byte values taken from fixed literals, the sizes AES-128
                // CBC needs.
                byte[] iv = "29148FB1C5639A22".getBytes();
                byte[] key = "AES_KEY_16_BYTES".getBytes();

                String errorCode = null;
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    dico = mapper.readValue(parser, new TypeReference<Map<String, String>>() {
                    });

                    // A nonce is checked only when the caller passes one. A missing or different
                    // server nonce fails the call.
                    if (nonce != null) {
                        String serverNonce = dico.get("nonce");
                        if (serverNonce == null || !serverNonce.equals(nonce)) {
                            throw new NetworkException("ERROR", "Invalid nonce from server ("
                                    + serverNonce + ":" + nonce + ")", statusCategory, null, raw);
                        }
                    }
                    responseAsString = dico.get("data");
                    errorCode = dico.get("message");
                } catch (NetworkException e) {
                    // Rethrown as is so the nonce message is not replaced by the generic
                    // malformed-response error below.
                    throw e;
                } catch (Exception e) {
                    // Any parse failure, such as non-JSON text or a non-string value, is reported
                    // as a malformed encrypted response.
                    Log.e("RESPONSE_UTILS", "Invalid server response", e);
                    throw new NetworkException("ERROR",
                            "Invalid server response: malformed encrypted webservice", statusCategory, null, raw);
                } finally {
                    try {
                        // The parser is closed whether or not parsing succeeded.
                        parser.close();
                    } catch (Exception e) {
                        // Ignore silently
                    }
                }

                if (responseAsString == null) {
                    Log.e("RESPONSE_UTILS", "Invalid server response");
                    // Without "data", a non-blank "message" becomes the error code after trimming
                    // (" E42 " becomes "E42"); otherwise the code is "ERROR".
                    throw new NetworkException(errorCode != null && !"".equals(errorCode.trim()) ? errorCode.trim() : "ERROR",
                            "Invalid server response: missing data in encrypted webservice", statusCategory, null, raw);
                }

                // Android's Base64.decode throws IllegalArgumentException on bad input, and that
                // is not caught here.
                byte[] decoded = Base64.decode(responseAsString, Base64.DEFAULT);
                byte[] decodedText;
                try {
                    SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));
                    decodedText = cipher.doFinal(decoded);
                } catch (Exception e) {
                    // Decryption failures, such as bad padding, surface as IllegalStateException,
                    // not NetworkException.
                    throw new IllegalStateException(e);
                }

                if (file != null) {
                    in = new BufferedInputStream(new InflaterInputStream(new ByteArrayInputStream(decodedText)));
                    byte[] buffer = new byte[8192];
                    long downloadedSize = loadedSize;
                    out = new BufferedOutputStream(new FileOutputStream(file), 8192);
                    long oldTime = System.nanoTime();
                    int len = in.read(buffer);
                    while (len != -1) {
                        downloadedSize += len;
                        double dSize = downloadedSize;
                        // totalSize is used as given, with no Content-Length lookup, and progress
                        // is reported at most once per second.
                        double tSize = totalSize;
                        int p = (int) Math.floor((dSize / tSize) * 100d);
                        long newTime = System.nanoTime();
                        if (newTime - oldTime > 1000 * 1000000L) {
                            if (progressListener != null) {
                                progressListener.onProgress(p, downloadedSize, totalSize);
                            }
                            oldTime = newTime;
                        }
                        out.write(buffer, 0, len);
                        len = in.read(buffer);
                    }
                    out.flush();
                    out.close();
                    in.close();
                    // Unlike the plain streaming path, writing a decoded file returns null instead
                    // of a size JSON.
                    return null;
                }

                StringBuilder buffer = new StringBuilder();

                // Inflated text is read with the default charset, and line breaks are dropped as
                // in the plain read.
                reader = new BufferedReader(new InputStreamReader(new InflaterInputStream(new ByteArrayInputStream(decodedText))));
                String s;
                while ((s = reader.readLine()) != null) {
                    buffer.append(s);
                }

                reader.close();
                return buffer.toString();
            }
        } finally {
            // Each close is wrapped separately so one failure does not skip the rest. Streams
            // already closed above are closed again and any exception is ignored.
            try {
                if (response != null) {
                    response.close();
                }
            } catch (Exception e) {
            }
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (Exception e) {
            }
            try {
                if (conn != null) {
                    // disconnect runs last, after every stream over the connection is closed.
                    conn.disconnect();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The repeat argument is passed as execute's retry parameter, while decoding stays off and no
     * file or listener is used.
     */
    public static String fetchRaw(URL url, boolean repeat,
                                  ArrayList<HeaderFlag> flags) throws NetworkException, IOException {
        return execute(url, null, false, null, null, null, null, null,
                repeat, null, 0, 0, flags);
    }

}
