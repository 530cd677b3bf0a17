/*
 * Lists the painting tools, each with a numeric code and two flags, draws and stroke; PaintView
 * branches on the constants themselves.
 */
package app.paint.tools;

public enum PaintTool {

    TARGET(1, true, false),
    PENCIL(2, true, true),
    ERASER(3, false, false);

    public final int value;
    public final boolean draws;
    public final boolean stroke;

    PaintTool(final int value, final boolean draws, final boolean stroke) {
        this.value = value;
        this.draws = draws;
        this.stroke = stroke;
    }


    /**
     * Returns null for any code other than 1, 2 or 3.
     */
    public static PaintTool fromValue(int value) {
        for (PaintTool tool : values()) {
            if (tool.value == value) {
                return tool;
            }
        }
        return null;
    }

}
