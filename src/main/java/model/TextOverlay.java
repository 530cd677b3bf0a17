package model;

/**
 * A text drawn over the slice image, in image coordinates.
 */
public final class TextOverlay {
    public CharSequence text;
    public float x;
    public float y;
    public float textSize;
    public int color;
    public int alignmentId;
    public int maxWidth;
}
