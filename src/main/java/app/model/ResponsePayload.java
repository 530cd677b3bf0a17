package app.model;

/**
 * The part of a server response that carries a message for the user.
 */
public final class ResponsePayload {
    public final String message;

    public ResponsePayload(String message) {
        this.message = message;
    }
}
