package unnamed;

/**
 * Told when the selection of a ModuleListAdapter changes.
 */
public interface SelectionListener {
    void onSelectionChanged();
}
