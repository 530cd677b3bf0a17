package app.model;

/**
 * What the user can do from an extra line of a server message, by the code the server gives.
 */
public enum MessageAction {
    DISMISS(1),
    RETRY(2),
    LOGIN(3),
    SUBSCRIBE(4);

    public final int code;

    MessageAction(int code) {
        this.code = code;
    }
}
