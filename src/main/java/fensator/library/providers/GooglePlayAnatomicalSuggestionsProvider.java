package fensator.library.providers;

/**
 * The suggestions provider of this app, at authority
 * net.ixrivan.vetanatomy.GooglePlayAnatomicalSuggestionsProvider.
 */
public final class GooglePlayAnatomicalSuggestionsProvider extends AnatomicalSuggestionsProvider {
}
