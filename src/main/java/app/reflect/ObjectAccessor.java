/*
 * Chooses one shared accessor when the class loads, legacy below Android major version 9 and
 * modern otherwise, for opening reflected members.
 */
package app.reflect;

import java.lang.reflect.AccessibleObject;

import app.version.AndroidVersion;

public abstract class ObjectAccessor {

    public static final ObjectAccessor instance = AndroidVersion.majorVersion < 9 ? new LegacyObjectAccessor() : new ModernObjectAccessor();

    public abstract void makeAccessible(AccessibleObject object);
}
