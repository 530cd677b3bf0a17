package app.ui;

/**
 * Pairs the fragment with a key for the expandable-fragments callback.
 */
public final class KeyedCallback
        implements ExpandableFragmentsListener {
    public final ExpandableTextFragment fragment;
    public final String key;

    public KeyedCallback(ExpandableTextFragment ExpandableTextFragment, String str) {
        fragment = ExpandableTextFragment;
        key = str;
    }
}
