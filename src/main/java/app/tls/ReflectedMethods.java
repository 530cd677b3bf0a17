/*
 * Immutable holder that keeps three reflected methods together in final fields; the constructor
 * stores them as given, without checks.
 */
package app.tls;

import java.lang.reflect.Method;

public final class ReflectedMethods {
    public final Method primaryMethod;
    public final Method secondaryMethod;
    public final Method tertiaryMethod;

    public ReflectedMethods(Method primaryMethod, Method secondaryMethod, Method tertiaryMethod) {
        this.primaryMethod = primaryMethod;
        this.secondaryMethod = secondaryMethod;
        this.tertiaryMethod = tertiaryMethod;
    }
}
