/*
 * Turns a Search into a string and back by wrapping it with the locale that is current at
 * serialization time. On the way back, the stored locale is compared with the current one, and a
 * mismatch refreshes the search's places before it is returned.
 */
package net.brasaro.android;

import java.io.Serializable;
import java.util.Locale;

import net.brasaro.android.api.model.Search;

import unnamed.ObjectSerializer;
import unnamed.SearchSerializer;

/**
 * Utility class for serializing searches
 */

public final class SearchSerializeHelper implements SearchSerializer {
    private static class SearchStorage implements Serializable {
        private Search search;
        private Locale locale;

        SearchStorage(Search search, Locale locale) {
            this.search = search;
            this.locale = locale;
        }

        SearchStorage() {
        }
    }

    @Override
    public final String serialize(Search search) {
        return ObjectSerializer.serializeToString(new SearchStorage(search, net.brasaro.android.api.LocaleSettings.getLocale()));
    }

    @Override
    public final Search deserialize(String serialisedSearch) {
        SearchStorage searchStorage = (SearchStorage) ObjectSerializer.deserializeFromString(serialisedSearch);

        // For example, a search saved under one locale and read under another goes through
        // refreshPlaces; when the locales match, the search is returned as stored.
        if(!searchStorage.locale.equals(net.brasaro.android.api.LocaleSettings.getLocale())) {
            searchStorage.search.refreshPlaces();
        }

        return searchStorage.search;
    }
}
