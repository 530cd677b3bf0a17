package fensator.library.application;

/**
 * The versions of the server's web service, 1 (retired) and 2, and the code each is stored
 * under (pref web_service_version).
 */
public final class WebServiceVersion {
    /** The version the app talks to; set at start-up. */
    public static int current = 2;

    private WebServiceVersion() {
    }

    public static int[] values() {
        return new int[]{1, 2};
    }

    public static int code(int version) {
        return version + 2;
    }

    public static void setCurrent(int version) {
        current = version;
    }
}
