package prefs;

/**
 * The name of a preferences data store; StoreProvider makes its file
 * (files/datastore/&lt;name&gt;.preferences_pb).
 */
public final class StoreName {
    public final String name;

    public StoreName(String name) {
        this.name = name;
    }
}
