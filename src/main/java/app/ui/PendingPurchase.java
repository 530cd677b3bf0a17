/*
 * Holds a product, a restore flag and a value.
 */
package app.ui;

public final class PendingPurchase {
    public GridHeaderLayout product;
    public boolean restore;
    public Object value;
}
