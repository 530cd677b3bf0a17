package app.billing;

/**
 * Holds the purchase whose product details are awaited (the "purchase" analytics event).
 */
public final class PurchaseHolder {
    public Object purchase;

    public PurchaseHolder(Object purchase) {
        this.purchase = purchase;
    }
}
