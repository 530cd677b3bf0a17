package app.viewer2;

/**
 * Geometry and colour of the isolate button beside a label.
 */
public final class IsolateButton {
    public final float x;
    public final float y;
    public final int width;
    public final int height;
    public final int color;

    public IsolateButton(float x, float y, int width, int height, int color) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.color = color;
    }
}
