/*
 * Stand-in for Zendesk's zendesk.support.Support (the Zendesk SDK is not served).
 */
package zendesk.support;

public enum Support {
    INSTANCE;

    private final ProviderStore providerStore = new ProviderStore();

    public ProviderStore provider() {
        return providerStore;
    }
}
