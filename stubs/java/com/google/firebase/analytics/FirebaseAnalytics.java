/*
 * Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics). The real
 * library needs a FirebaseApp configured from google-services values that the project does not
 * have, so getInstance would fail at start. This plain stand-in sends nothing anywhere: it keeps
 * the events, the user id and the user properties it is given, for tests to read.
 * Only the members the app calls are here, and the lists to read what was kept.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The process-wide analytics instance.
 */
public final class FirebaseAnalytics {

    /** One logged event: its name and a copy of its parameters (null when none were given). */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(final String name, final Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static FirebaseAnalytics instance;

    /** Every logged event, oldest first. */
    public final List<LoggedEvent> events = new CopyOnWriteArrayList<>();

    /** The user properties set so far, by name. */
    public final Map<String, String> userProperties = new ConcurrentHashMap<>();

    /** The user id last set, or null. */
    public volatile String userId;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(final Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Keeps the event with a copy of its parameters, taken now as the real library does. */
    public void logEvent(final String name, final Bundle params) {
        events.add(new LoggedEvent(name, (params == null) ? null : new Bundle(params)));
    }

    public void setUserId(final String id) {
        userId = id;
    }

    /** A null value clears the property. */
    public void setUserProperty(final String name, final String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }
}
