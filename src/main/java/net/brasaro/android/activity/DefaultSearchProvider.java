/*
 * Search provider that supplies whatever Search.createToCurrentPlace builds, calling it anew on
 * each getSearch.
 */
package net.brasaro.android.activity;

import net.brasaro.android.api.model.Search;

import unnamed.SearchProvider;

public final class DefaultSearchProvider implements SearchProvider {
    @Override
    public final Search getSearch() {
        return Search.createToCurrentPlace();
    }
}
