/*
 * Lists five stroke widths in dp, each 1.5 times the one before, keyed by codes 1 to 5; fromValue
 * returns null for any other code.
 */
package app.paint.tools;

public enum Thickness {

    T1(1, 2.0),
    T2(2, 3.0),
    T3(3, 4.5),
    T4(4, 6.75),
    T5(5, 10.125);

    public final int value;
    public final double strokeWidth;

    Thickness(final int value, final double strokeWidth) {
        this.value = value;
        this.strokeWidth = strokeWidth;
    }

    public static Thickness fromValue(int value) {
        for (Thickness tool : values()) {
            if (tool.value == value) {
                return tool;
            }
        }
        return null;
    }
}
