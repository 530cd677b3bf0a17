/*
 * Stand-in for Zendesk's zendesk.support.ProviderStore (the Zendesk SDK is not served).
 */
package zendesk.support;

public class ProviderStore {
    private final RequestProvider requestProvider = new RequestProvider();

    public RequestProvider requestProvider() {
        return requestProvider;
    }
}
