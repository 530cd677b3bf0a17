package paint;

import app.paint.tools.Thickness;

/**
 * The presenter's tool bar, told when the user picks a line thickness in the thickness list.
 */
public interface PaintToolsHost {
    void onThicknessSelected(Thickness thickness);
}
