/*
 * Wraps a preference name for use as a map key; equality, hashing and toString all use only the
 * name, so two keys with the same name are interchangeable.
 */
package datastore;

import java.util.Objects;

public final class PreferencesKey {
    public final String name;

    public PreferencesKey(String name) {
        this.name = name;
    }

    public boolean equals(Object obj) {
        return (obj instanceof PreferencesKey) && Objects.equals(this.name, ((PreferencesKey) obj).name);
    }

    public int hashCode() {
        return this.name.hashCode();
    }

    public String toString() {
        return this.name;
    }
}
