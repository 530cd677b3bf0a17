package app.selection;

/**
 * A series row of the viewer drawer (its view's tag): the series id (-1 for the whole module),
 * its first and last slice and the step between shown slices.
 */
public final class SeriesItem {
    public final int id;
    public final int firstSlice;
    public final int lastSlice;
    public final int sliceStep;

    public SeriesItem(int id, int firstSlice, int lastSlice, int sliceStep) {
        this.id = id;
        this.firstSlice = firstSlice;
        this.lastSlice = lastSlice;
        this.sliceStep = sliceStep;
    }
}
