package app.login;

/**
 * The outcome of a sign-in, as EnumSwitchMap maps it (ordinals 0 and 1).
 */
public enum LoginStatus {
    SUCCESS,
    FAILURE
}
