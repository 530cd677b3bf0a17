package palette;

import app.paint.tools.PaintColor;

/**
 * The presenter's tool bar, told when the user picks a colour in the colour list.
 */
public interface ColorSelectionHost {
    void onColorSelected(PaintColor color);
}
