/*
 * Stand-in for com.google.android.gms.analytics.ecommerce.ProductAction (Google Analytics v4,
 * play-services-analytics), which is not served. Plain stand-in keeping the action's values under
 * the Measurement Protocol keys the real class uses. Only the members the app calls are here, and
 * build, which HitBuilders uses.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/**
 * The e-commerce action of a hit, such as "purchase".
 */
public class ProductAction {

    private final Map<String, String> values = new HashMap<>();

    public ProductAction(final String action) {
        values.put("&pa", action);
    }

    public ProductAction setTransactionId(final String value) {
        values.put("&ti", value);
        return this;
    }

    public ProductAction setTransactionAffiliation(final String value) {
        values.put("&ta", value);
        return this;
    }

    public ProductAction setTransactionRevenue(final double value) {
        values.put("&tr", Double.toString(value));
        return this;
    }

    /** The values as hit parameters. */
    public Map<String, String> build() {
        return new HashMap<>(values);
    }
}
