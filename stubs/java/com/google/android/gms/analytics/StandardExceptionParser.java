/*
 * Stand-in for com.google.android.gms.analytics.StandardExceptionParser (Google Analytics v4,
 * play-services-analytics), which is not served. Plain stand-in with the same description format:
 * "<root cause simple name> (@<class simple name>:<method>:<line>) {<thread name>}", where the
 * frame is the first one in an included package (the app's package and the given ones).
 * Only the members the app calls or overrides are here.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Describes an exception by its root cause and the first stack frame of the app's own code.
 */
public class StandardExceptionParser implements ExceptionParser {

    /** Package prefixes whose frames are preferred. */
    private final Set<String> includedPackages = new LinkedHashSet<>();

    public StandardExceptionParser(final Context context, final Collection<String> additionalPackages) {
        if (additionalPackages != null) {
            includedPackages.addAll(additionalPackages);
        }
        if (context != null) {
            includedPackages.add(context.getApplicationContext().getPackageName());
        }
    }

    /** The innermost cause. */
    protected Throwable getCause(final Throwable t) {
        Throwable result = t;
        while (result.getCause() != null) {
            result = result.getCause();
        }
        return result;
    }

    /** The first frame in an included package, else the top frame, or null without frames. */
    protected StackTraceElement getBestStackTraceElement(final Throwable t) {
        final StackTraceElement[] elements = t.getStackTrace();
        if ((elements == null) || (elements.length == 0)) {
            return null;
        }
        for (final StackTraceElement element : elements) {
            for (final String packageName : includedPackages) {
                if (element.getClassName().startsWith(packageName)) {
                    return element;
                }
            }
        }
        return elements[0];
    }

    protected String getDescription(final Throwable cause, final StackTraceElement element, final String threadName) {
        final StringBuilder description = new StringBuilder();
        description.append(cause.getClass().getSimpleName());
        if (element != null) {
            final String className = element.getClassName();
            description.append(String.format(" (@%s:%s:%s)", className.substring(className.lastIndexOf('.') + 1),
                    element.getMethodName(), element.getLineNumber()));
        }
        if (threadName != null) {
            description.append(String.format(" {%s}", threadName));
        }
        return description.toString();
    }

    @Override
    public String getDescription(final String threadName, final Throwable t) {
        return getDescription(getCause(t), getBestStackTraceElement(getCause(t)), threadName);
    }
}
