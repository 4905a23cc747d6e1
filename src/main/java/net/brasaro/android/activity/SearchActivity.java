/*
 * Launch screen that picks the search to resume and hands it to a search launch presenter. A
 * stored active search is taken and then cleared, so it is used only once; otherwise the last
 * recent search is taken.
 */
package net.brasaro.android.activity;

import android.os.Bundle;

import net.brasaro.android.AppSettings;
import net.brasaro.android.RecentSearches;
import net.brasaro.android.activity.multiwindow.SearchResultsLauncher;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.utility.ActivityNavigator;
import net.brasaro.android.utility.IntentFactory;

import unnamed.MultiWindowStack;
import unnamed.SearchLaunchPresenter;

public class SearchActivity extends SkyscannerFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final MultiWindowStack manager = MultiWindowStack.getInstance();
        Search activeSearch = ActiveSearch.getActiveSearch(getApplicationContext());
        if (activeSearch != null) {
            ActiveSearch.clearActiveSearch(getApplicationContext());
        } else {
            activeSearch = RecentSearches.getStore().getLastSearch();
        }
        // Registered before super.onCreate, so it is in the composite before the base class adds
        // its own presenters.
        getStateListener().onComplete(new SearchLaunchPresenter(new ActivityNavigator(this, new IntentFactory()),
                new SearchResultsLauncher(manager, this, AppSettings.getRefreshedInstance(), activeSearch)));
        super.onCreate(savedInstanceState);
    }
}
