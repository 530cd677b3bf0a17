package app.network;

import com.ixrivan.imaioswebandroid.utils.HttpStatusCategory;
import java.net.URL;

/**
 * A failed exchange with the server: the server's error code and message, the status category of
 * the response, and the address that was asked.
 */
public class NetworkException extends Exception {
    public final String code;
    public final HttpStatusCategory category;
    public final Object details;
    public final URL url;

    public NetworkException(String code, String message, HttpStatusCategory category, Object details, URL url) {
        super(message);
        this.code = code;
        this.category = category != null ? category : HttpStatusCategory.UNKNOWN;
        this.details = details;
        this.url = url;
    }

    public NetworkException(String code, String message, Throwable cause, Object details, Object unused, URL url) {
        super(message, cause);
        this.code = code;
        this.category = HttpStatusCategory.UNKNOWN;
        this.details = details;
        this.url = url;
    }
}
