package org.dranonor.widget.persistentsearch;

import java.util.Collection;

/**
 * Gives PersistentSearchView the rows to suggest, for an empty search box and for a typed query.
 */
public interface SearchSuggestionsBuilder {

    Collection<SearchItem> buildEmptySearchSuggestion(int maxCount);

    Collection<SearchItem> buildSearchSuggestion(int maxCount, String query);
}
