/*
 * Stand-in for com.google.android.gms.analytics.ecommerce.Product (Google Analytics v4,
 * play-services-analytics), which is not served. Plain stand-in keeping the product's values
 * under the Measurement Protocol keys the real class uses. Only the members the app calls are
 * here, and build, which HitBuilders uses.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/**
 * One product of an e-commerce hit.
 */
public class Product {

    private final Map<String, String> values = new HashMap<>();

    public Product setId(final String value) {
        values.put("id", value);
        return this;
    }

    public Product setName(final String value) {
        values.put("nm", value);
        return this;
    }

    public Product setCategory(final String value) {
        values.put("ca", value);
        return this;
    }

    public Product setPrice(final double value) {
        values.put("pr", Double.toString(value));
        return this;
    }

    public Product setQuantity(final int value) {
        values.put("qt", Integer.toString(value));
        return this;
    }

    /** The values as hit parameters, each key after the prefix (such as "&pr1"). */
    public Map<String, String> build(final String prefix) {
        final Map<String, String> params = new HashMap<>();
        for (final Map.Entry<String, String> entry : values.entrySet()) {
            params.put(prefix + entry.getKey(), entry.getValue());
        }
        return params;
    }
}
