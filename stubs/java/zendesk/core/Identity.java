/*
 * Stand-in for Zendesk's zendesk.core.Identity (the Zendesk SDK is not served).
 */
package zendesk.core;

public interface Identity {
}
