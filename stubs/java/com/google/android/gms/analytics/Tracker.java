/*
 * Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics v4,
 * play-services-analytics), which is not served. Plain stand-in: a hit is kept in sentHits
 * instead of being sent. Only the members the app calls are here, and the list of kept hits.
 */
package com.google.android.gms.analytics;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends hits, each with the values set on the tracker.
 */
public class Tracker {

    /** Every hit sent, oldest first, with the tracker's values under the hit's own. */
    public final List<Map<String, String>> sentHits = new CopyOnWriteArrayList<>();

    /** Values set on the tracker; they go with every later hit. */
    private final Map<String, String> values = new HashMap<>();

    Tracker() {
    }

    public void set(final String key, final String value) {
        synchronized (values) {
            values.put(key, value);
        }
    }

    /** Keeps the hit; its own values win over the tracker's. */
    public void send(final Map<String, String> params) {
        final Map<String, String> hit;
        synchronized (values) {
            hit = new HashMap<>(values);
        }
        hit.putAll(params);
        sentHits.add(Collections.unmodifiableMap(hit));
    }
}
