package app.model;

/**
 * An error that the server reports in its response: its message, optional body and request id,
 * and the server's own status code.
 */
public final class ServerError {
    public final String message;
    public final String body;
    public final Integer code;
    public final String requestId;

    public ServerError(String message, Integer code) {
        this(message, null, code, null);
    }

    public ServerError(String message, String body, Integer code, String requestId) {
        this.message = message;
        this.body = body;
        this.code = code;
        this.requestId = requestId;
    }

    @Override
    public String toString() {
        return message + " (" + code + ")";
    }
}
