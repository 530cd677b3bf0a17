/*
 * Holds preference values in a map keyed by PreferencesKey, with an AtomicBoolean flag that makes
 * every write throw while it is true. Reads never check the flag, and equality and hashing use
 * only the map contents.
 */
package datastore;

import i9.m_2;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MutablePreferences extends BasePreferences {

    /**
     * Set only at construction; checkMutable throws while it is true, and nothing in this class
     * changes it afterwards.
     */
    public final AtomicBoolean frozen;
    public final Map preferences;

    public MutablePreferences(Map preferencesMap, boolean frozen) {
        this.preferences = preferencesMap;
        this.frozen = new AtomicBoolean(frozen);
    }

    public final void checkMutable() {
        if (this.frozen.get()) {
            throw new IllegalStateException("Do mutate preferences once returned to DataStore.".toString());
        }
    }

    public Object getPreference(PreferencesKey preferencesKey) {
        return this.preferences.get(preferencesKey);
    }

    /**
     * A null value removes the key instead of storing null. A Set value is stored as an
     * unmodifiable set built from m_2.A0 of it, and any other value is stored as given.
     */
    public void setPreference(PreferencesKey preferencesKey, Object obj) {
        checkMutable();
        if (obj == null) {
            checkMutable();
            this.preferences.remove(preferencesKey);
        } else if (obj instanceof Set) {
            Map map = this.preferences;
            Set setUnmodifiableSet = Collections.unmodifiableSet(m_2.A0((Iterable) obj));
            map.put(preferencesKey, setUnmodifiableSet);
        } else {
            this.preferences.put(preferencesKey, obj);
        }
    }

    /**
     * The frozen flag is ignored, so a frozen and an unfrozen instance with equal maps compare
     * equal.
     */
    public boolean equals(Object obj) {
        return (obj instanceof MutablePreferences) && Objects.equals(this.preferences, ((MutablePreferences) obj).preferences);
    }

    public int hashCode() {
        return this.preferences.hashCode();
    }

    public String toString() {
        return m_2.r0(this.preferences.entrySet(), ",\n", "{\n", "\n}", u0.a_2.g, 24);
    }

    public MutablePreferences(boolean frozen) {
        this(new LinkedHashMap(), frozen);
    }
}
