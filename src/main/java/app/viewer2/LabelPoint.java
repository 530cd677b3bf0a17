package app.viewer2;

/**
 * One anatomical point of the shown slice and its label: the tag of its point and label views.
 * screenX and screenY are its position on screen, updated as labels are laid out.
 */
public final class LabelPoint {
    public final int id;
    public final int color;
    public String text;
    public final String icon;
    public final int taxonId;
    public final int taId;
    public final int structureId;
    public final int xPixel;
    public final int yPixel;
    public final int priority;
    public float screenX;
    public float screenY;

    public LabelPoint(int id, int color, String text, String icon, int taxonId, int taId, int structureId, int xPixel, int yPixel, int priority) {
        this.id = id;
        this.color = color;
        this.text = text;
        this.icon = icon;
        this.taxonId = taxonId;
        this.taId = taId;
        this.structureId = structureId;
        this.xPixel = xPixel;
        this.yPixel = yPixel;
        this.priority = priority;
    }
}
