package fensator.library.application;

/**
 * The viewer's two display modes, 1 and 2, kept in the preferences by name.
 */
public final class ViewerMode {
    private static final String[] NAMES = {"DISPLAY_1", "DISPLAY_2"};

    private ViewerMode() {
    }

    /** The mode of a stored name; an unknown or missing name throws. */
    public static int valueOf(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return i + 1;
            }
        }
        throw new IllegalArgumentException("No viewer mode " + name);
    }

    public static String name(int mode) {
        return NAMES[mode - 1];
    }
}
