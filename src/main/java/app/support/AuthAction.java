/*
 * Fixed set of authentication outcomes, each carrying a stable integer code in declaration order.
 */
package app.support;

public enum AuthAction {

    ACTION_AUTO(0),
    ACTION_SUBSCRIBED(1),
    ACTION_LOGGED(2),
    ACTION_REGISTERED(3),
    ACTION_RESTORED(4),
    ACTION_LOGOUT(5),
    ACTION_AUTO_LOGOUT(6),
    ACTION_DATA_FAILURE(7),
    ACTION_WARNING_MESSAGE(8);

    /**
     * Integer value for this action, from 0 for ACTION_AUTO up to 8.
     */
    public final int code;

    AuthAction(int code) {
        this.code = code;
    }
}
