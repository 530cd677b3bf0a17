package unnamed;

/**
 * Helpers for the enums that the app keeps as ints numbered from 1 (connection type 1 offline,
 * 2 mobile, 3 Wi-Fi; access 1 guest, 2 member, 3 premium; filter and size modes): each maps a value
 * to its position from 0, lists the values, and compares two values.
 */
public final class AccessLevel {
    private AccessLevel() {
    }

    public static int ordinal(int value) {
        return value - 1;
    }

    public static int levelOf(int value) {
        return ordinal(value);
    }

    public static int fromValue(int value) {
        return ordinal(value);
    }

    public static int ordinalOf(int value) {
        return ordinal(value);
    }

    public static int getAccessState(int value) {
        return ordinal(value);
    }

    public static int getLevel(int value) {
        return ordinal(value);
    }

    public static int toLevel(int value) {
        return ordinal(value);
    }

    public static int toStoredValue(int value) {
        return ordinal(value);
    }

    public static int statusOf(int value) {
        return ordinal(value);
    }

    /** A status code as the server gives it; none counts as 0. */
    public static int codeOf(Integer value) {
        return value != null ? value : 0;
    }

    /** The values 1 to count of an enum kept as ints. */
    public static int[] range(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    public static boolean matches(int value, int other) {
        return value == other;
    }
}
