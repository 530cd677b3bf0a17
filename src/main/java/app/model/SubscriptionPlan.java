package app.model;

/**
 * A subscription plan that the server offers: 1 yearly, 2 monthly, with its plan id and the
 * server's signature of it.
 */
public final class SubscriptionPlan {
    public final int type;
    public final String signature;
    public final String planId;

    public SubscriptionPlan(int type, String signature, String planId) {
        this.type = type;
        this.signature = signature;
        this.planId = planId;
    }
}
