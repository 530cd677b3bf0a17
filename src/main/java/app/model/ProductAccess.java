package app.model;

import java.util.Comparator;

/**
 * One access right of the user to a product: until when it runs (seconds since the epoch, null or
 * 0 for no end), who provides it, its validity status and the kinds of premium it gives.
 */
public final class ProductAccess {
    /** Orders accesses by their product code, so that a list of them always reads the same. */
    public static final Comparator<Object> BY_PRODUCT = Comparator.comparing(access -> ((ProductAccess) access).type.code);

    public final ProductType product;
    public final ProductType type;
    public final Long invalidationDate;
    public final String provider;
    public final int validityStatus;
    public final boolean individualPremium;
    public final boolean ipPremium;
    public final boolean groupPremium;

    public ProductAccess(String productCode, Long invalidationDate, String provider,
                         boolean individualPremium, boolean ipPremium, boolean groupPremium) {
        this(productCode, invalidationDate, 0, provider, individualPremium, ipPremium, groupPremium);
    }

    public ProductAccess(String productCode, Long invalidationDate, Integer validityStatus, String provider,
                         boolean individualPremium, boolean ipPremium, boolean groupPremium) {
        this.product = ProductType.fromCode(productCode);
        this.type = this.product;
        this.invalidationDate = invalidationDate;
        this.validityStatus = validityStatus != null ? validityStatus : 0;
        this.provider = provider;
        this.individualPremium = individualPremium;
        this.ipPremium = ipPremium;
        this.groupPremium = groupPremium;
    }

    public ProductType getProduct() {
        return product;
    }

    public boolean hasLevel() {
        return validityStatus != 0;
    }

    public boolean isEnabled() {
        return individualPremium || ipPremium || groupPremium;
    }

    public boolean isActive() {
        return invalidationDate == null || invalidationDate == 0
                || invalidationDate * 1000L > System.currentTimeMillis();
    }
}
