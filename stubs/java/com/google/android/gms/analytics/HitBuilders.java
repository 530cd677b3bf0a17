/*
 * Stand-in for com.google.android.gms.analytics.HitBuilders (Google Analytics v4,
 * play-services-analytics), which is not served. Plain stand-in building the hit parameter maps
 * that Tracker.send takes, with the Measurement Protocol keys the real builders use.
 * Only the members the app calls are here.
 */
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builders of the hit kinds.
 */
public class HitBuilders {

    /** Common part of every hit builder. */
    public static class HitBuilder<T extends HitBuilder> {

        private final Map<String, String> params = new HashMap<>();

        private ProductAction productAction;

        private final List<Product> products = new ArrayList<>();

        protected HitBuilder() {
        }

        @SuppressWarnings("unchecked")
        public T set(final String paramName, final String paramValue) {
            params.put(paramName, paramValue);
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setProductAction(final ProductAction action) {
            productAction = action;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T addProduct(final Product product) {
            products.add(product);
            return (T) this;
        }

        /** The hit's parameters; the n-th product's values go under "&prn" (counted from 1). */
        public Map<String, String> build() {
            final Map<String, String> hit = new HashMap<>(params);
            if (productAction != null) {
                hit.putAll(productAction.build());
            }
            int index = 1;
            for (final Product product : products) {
                hit.putAll(product.build("&pr" + index));
                index++;
            }
            return hit;
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {

        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder(final String category, final String action) {
            this();
            set("&ec", category);
            set("&ea", action);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {

        public ScreenViewBuilder() {
            set("&t", "screenview");
        }
    }

    public static class ExceptionBuilder extends HitBuilder<ExceptionBuilder> {

        public ExceptionBuilder() {
            set("&t", "exception");
        }

        public ExceptionBuilder setFatal(final boolean fatal) {
            return set("&exf", fatal ? "1" : "0");
        }
    }
}
