package unnamed;

/**
 * Told when the selection of a DeleteOrDownloadModuleAdapter changes.
 */
public interface SelectionListener {
    void onSelectionChanged();
}
