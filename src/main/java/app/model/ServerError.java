package app.model;

import java.util.ArrayList;

/**
 * An error that the server reports in its response: its message, optional body and request id,
 * the server's own status code, and for a nested message its title and extra lines.
 */
public final class ServerError {
    public final String message;
    public final String body;
    public final Integer code;
    public final String requestId;
    public final String title;
    public final ArrayList<MessageExtra> extras;

    public ServerError(String message, Integer code) {
        this(message, null, code, null, null, null);
    }

    public ServerError(String message, String body, Integer code, String requestId, String title, ArrayList<MessageExtra> extras) {
        this.message = message;
        this.body = body;
        this.code = code;
        this.requestId = requestId;
        this.title = title;
        this.extras = extras;
    }

    @Override
    public String toString() {
        return message + " (" + code + ")";
    }
}
