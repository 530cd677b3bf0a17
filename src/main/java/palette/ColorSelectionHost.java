package palette;

import app.paint.tools.PaintColor;

/**
 * The paint screen that receives the colour picked in the colour list (ContentAdapter's colour
 * mode).
 */
public interface ColorSelectionHost {
    void setPaintColor(PaintColor color);
}
