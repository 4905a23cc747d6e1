package net.brasaro.android.activity;

import net.brasaro.android.RecentSearches2;
import net.brasaro.android.api.delegates.Func0;

final class RecentSearchListActivity$6 implements Func0 {

    RecentSearchListActivity$6(RecentSearchListActivity activity,
            RecentSearches2 searches) {
        this.activity = activity;
        this.searches = searches;
    }

    private RecentSearchListActivity activity;

    private RecentSearches2 searches;

    @Override
    public final Object call() {
        // True only while the store still holds searches.
        return !searches
                .isEmpty();
    }
}
