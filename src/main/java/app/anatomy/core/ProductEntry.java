/*
 * Pairs a Product with its SKU string, both cast from the given builder's fields at construction.
 */
package app.anatomy.core;

import com.google.android.gms.internal.measurement.n3_2;

public final class ProductEntry {
    public final Product product;
    public final String sku;

    public ProductEntry(n3_2 builder) {
        this.product = (Product) builder.d_3;
        this.sku = (String) builder.f;
    }
}
