package paint;

import net.ixrivan.vetanatomy.R;

/**
 * The styleable attributes of the presenter's colour and thickness swatches: each reads one
 * integer, the value of its PaintColor or Thickness.
 */
public final class PaintStyleables {
    public static final int[] colorRectView = R.styleable.ColorRectView;
    public static final int[] thicknessRectView = R.styleable.ThicknessRectView;

    private PaintStyleables() {
    }
}
