package app.ui;

/**
 * Marks the gallery screen (SeriesActivity).
 */
public interface SelectionMarker {
}
