/*
 * Lists the drawing colors, pairing each numeric code with a color resource; fromValue turns a
 * code, such as one read from a view's integer attribute, back into its constant.
 */
package app.paint.tools;

import net.ixrivan.vetanatomy.R;

public enum PaintColor {

    BLUE(1, R.color.drawBlue),
    PURPLE(2, R.color.drawPurple),
    RED(3, R.color.drawRed),
    ORANGE(4, R.color.drawOrange),
    YELLOW(5, R.color.drawYellow),
    GREEN(6, R.color.drawGreen),
    WHITE(7, R.color.white),
    BLACK(8, R.color.black);

    public final int value;
    public final int colorResId;

    PaintColor(final int value, final int colorResId) {
        this.value = value;
        this.colorResId = colorResId;
    }

    /**
     * Scans values() in order; any code outside 1 to 8, including the attribute default 0, yields
     * null, so callers must handle a missing color.
     */
    public static PaintColor fromValue(int value) {
        for (PaintColor color : values()) {
            if (color.value == value) {
                return color;
            }
        }
        return null;
    }
}
