package app.ui;

/**
 * Pairs the fragment with a key for the expandable-fragments callback.
 */
public final class KeyedCallback
        implements ExpandableFragmentsListener {
    public final StructureDialogFragment2 fragment;
    public final String key;

    public KeyedCallback(StructureDialogFragment2 ExpandableTextFragment, String str) {
        fragment = ExpandableTextFragment;
        key = str;
    }
}
