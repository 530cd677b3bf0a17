/*
 * Stand-in for com.google.android.gms.analytics.ExceptionParser (Google Analytics v4,
 * play-services-analytics), which is not served: the type ExceptionReporter.setExceptionParser
 * takes.
 */
package com.google.android.gms.analytics;

/**
 * Turns an exception into the description sent with an exception hit.
 */
public interface ExceptionParser {

    String getDescription(String threadName, Throwable t);
}
