/*
 * Stand-in for Zendesk's zendesk.core.Zendesk (the Zendesk SDK is not served): holds the identity
 * that support requests are sent under.
 */
package zendesk.core;

public enum Zendesk {
    INSTANCE;

    private volatile Identity identity;

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public Identity getIdentity() {
        return identity;
    }
}
