/*
 * Immutable pair of grid indices; the constructor takes the row first.
 */
package app.ui;

public final class GridPosition {
    public final int columnIndex;
    public final int rowIndex;

    public GridPosition(int rowIndex, int columnIndex) {
        this.columnIndex = columnIndex;
        this.rowIndex = rowIndex;
    }
}
