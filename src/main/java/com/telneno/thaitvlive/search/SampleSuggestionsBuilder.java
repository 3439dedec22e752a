/*
 * Builds search suggestions from the ContentModel rows in the default Realm with status 1, sorted
 * by title, keeping up to maxCount of those whose title contains the query, ignoring case. Each
 * match is copied into the search widget's own ContentModel.
 */
package com.telneno.thaitvlive.search;

import android.content.Context;

import com.telneno.thaitvlive.model.ContentModel;

import io.realm.Realm;
import io.realm.Sort;

import org.dranonor.widget.persistentsearch.SearchItem;
import org.dranonor.widget.persistentsearch.SearchSuggestionsBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Suggests the stored channels with status 1 whose title holds the typed text, in title order.
 * With listAllWhenEmpty, an empty search box lists every such channel, so one can be picked
 * without typing.
 */
public class SampleSuggestionsBuilder implements SearchSuggestionsBuilder {

    private final boolean listAllWhenEmpty;

    public SampleSuggestionsBuilder(Context context) {
        this(context, false);
    }

    public SampleSuggestionsBuilder(Context context, boolean listAllWhenEmpty) {
        this.listAllWhenEmpty = listAllWhenEmpty;
    }

    @Override
    public Collection<SearchItem> buildEmptySearchSuggestion(int maxCount) {
        // Without listAllWhenEmpty an empty box shows no suggestions; with it, the empty term
        // matches every titled channel, since every title contains it.
        return listAllWhenEmpty ? buildSearchSuggestion(maxCount, "") : new ArrayList<SearchItem>();
    }

    @Override
    public Collection<SearchItem> buildSearchSuggestion(int maxCount, String query) {
        List<SearchItem> items = new ArrayList<>();
        // Both sides are lower-cased with Locale.ROOT, so the match does not change with the
        // device language.
        String term = query.toLowerCase(Locale.ROOT);
        Realm realm = Realm.getDefaultInstance();
        for (ContentModel channel : realm.where(ContentModel.class).equalTo("status", 1).sort("title", Sort.ASCENDING).findAll()) {
            // Rows past maxCount are still iterated but skipped, as are rows with a null title.
            if (items.size() < maxCount && channel.getTitle() != null && channel.getTitle().toLowerCase(Locale.ROOT).contains(term)) {
                org.dranonor.widget.persistentsearch.ContentModel result = new org.dranonor.widget.persistentsearch.ContentModel();
                result.setId(channel.getId());
                result.setTitle(channel.getTitle());
                result.setStatus(channel.getStatus());
                result.setLogo(channel.getLogo());
                items.add(new SearchItem(channel.getTitle(), result, 1));
            }
        }
        // The fields are copied out before the Realm closes, because the query results are read
        // from that Realm.
        realm.close();
        return items;
    }
}
