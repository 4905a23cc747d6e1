package net.brasaro.android.activity;

import android.content.Context;
import android.content.SharedPreferences;

import net.brasaro.android.SearchSerializeHelper;
import net.brasaro.android.api.model.Search;

/**
 * The search a launch should resume, kept serialized in the private preferences file
 * "ActiveSearch". The launcher reads it once and clears it.
 */
final class ActiveSearch {
    private static final String PREFERENCES = "ActiveSearch";
    private static final String KEY_SEARCH = "activeSearch";

    private ActiveSearch() {
    }

    /**
     * Returns null when no search is stored.
     */
    static Search getActiveSearch(Context context) {
        String serialized = preferences(context).getString(KEY_SEARCH, null);
        return serialized == null ? null : new SearchSerializeHelper().deserialize(serialized);
    }

    static void clearActiveSearch(Context context) {
        preferences(context).edit().remove(KEY_SEARCH).commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
