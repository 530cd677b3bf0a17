/*
 * Every field is final and set only by the constructor, so a changed placement needs a new
 * LabelSlot.
 */
package app.viewer2;

/**
 * Where one label view goes: its gravity, point, size, position and side paddings.
 */
public final class LabelSlot {
    public final int gravity;
    /**
     * The point reference is fixed, but that LabelPoint's screenX and screenY can still change
     * after this slot is built.
     */
    public final LabelPoint point;
    public final int width;
    public final int height;
    public final float x;
    public final float y;
    public final int paddingLeft;
    public final int paddingRight;

    public LabelSlot(int gravity, LabelPoint point, int width, int height, float x, float y, int paddingLeft, int paddingRight) {
        this.gravity = gravity;
        this.point = point;
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
    }
}
