/*
 * Stand-in for com.google.android.gms.analytics.ExceptionReporter (Google Analytics v4,
 * play-services-analytics), which is not served. Plain stand-in: an uncaught exception is sent as
 * a fatal exception hit through the tracker (which keeps it), then handed to the previous handler.
 * Only the members the app calls are here.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;

/**
 * Uncaught-exception handler that reports the exception before passing it on.
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final Tracker tracker;

    private final Thread.UncaughtExceptionHandler defaultHandler;

    private final Context context;

    private ExceptionParser exceptionParser;

    public ExceptionReporter(final Tracker tracker, final Thread.UncaughtExceptionHandler originalHandler, final Context context) {
        this.tracker = tracker;
        this.defaultHandler = originalHandler;
        this.context = (context == null) ? null : context.getApplicationContext();
    }

    public void setExceptionParser(final ExceptionParser exceptionParser) {
        this.exceptionParser = exceptionParser;
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable throwable) {
        final ExceptionParser parser = (exceptionParser != null) ? exceptionParser : new StandardExceptionParser(context, new ArrayList<String>());
        final String description = parser.getDescription((thread != null) ? thread.getName() : null, throwable);
        tracker.send(new HitBuilders.ExceptionBuilder().set("&exd", description).setFatal(true).build());
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
