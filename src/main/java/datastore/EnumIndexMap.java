/*
 * Builds a table indexed by enums.EnumValues ordinal: ordinals 0 and 1 map to 1 and 2, ordinal 6
 * to 3, ordinals 2 to 5 to 4 to 7, and ordinal 7 to 8.
 */
package datastore;

public abstract class EnumIndexMap {
    public static final int[] mapping;

    static {
        int[] ordinalMapping = new int[enums.EnumValues.values().length];
        ordinalMapping[0] = 1;
        ordinalMapping[1] = 2;
        ordinalMapping[6] = 3;
        ordinalMapping[2] = 4;
        ordinalMapping[3] = 5;
        ordinalMapping[4] = 6;
        ordinalMapping[5] = 7;
        ordinalMapping[7] = 8;
        mapping = ordinalMapping;
    }
}
