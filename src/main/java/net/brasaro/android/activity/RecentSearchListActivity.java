/*
 * Lists the user's stored recent searches so a search can be run again, deleted, or all searches
 * cleared. A RecentSearchesLoader is wired up in onCreate with a timer factory, a handler poster
 * and a network check, and it reports back through a callback that refreshes the list.
 * loadActivityViews loads the store, builds the adapter and list, and starts ads in the page on
 * narrow layouts. On wide layouts onCreateOptionsMenu places the ads in the menu instead. Deleting
 * one item uses a pending field that is kept across recreation. Clearing everything goes through a
 * dialog whose key depends on whether the user is logged in.
 */
package net.brasaro.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.solvito.android.ui.ReorderListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import net.brasaro.android.R;
import net.brasaro.android.RecentSearchManager;
import net.brasaro.android.ads.AdChain;
import net.brasaro.android.ads.AdSingletons;
import net.brasaro.android.ads.AdSlot;
import net.brasaro.android.ads.AdvertsFrameInflater;
import net.brasaro.android.ads.DfpAdProvider;
import net.brasaro.android.ads.FallbackAdProvider;
import net.brasaro.android.ads.MenuAdContainer;
import net.brasaro.android.ads.ViewGroupAdContainer;
import net.brasaro.android.analytics.ScreenNames;
import net.brasaro.android.analytics.UserContext;
import net.brasaro.android.api.AnalyticsEvents;
import net.brasaro.android.api.delegates.Action1;
import net.brasaro.android.api.delegates.Func0;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.SearchCriteria;
import net.brasaro.android.api.socialskyscanner.RemoteSearch;
import net.brasaro.android.api.socialskyscanner.SearchSocialLauncher;
import net.brasaro.android.api.socialskyscanner.SocialApiUrls;
import net.brasaro.android.ui.NavigationDrawer;
import net.brasaro.android.ui.SearchParametersCell;
import net.brasaro.android.ui.SocialPromoCard;
import net.brasaro.android.ui.dialog.ClearRecentSearchesDialog;
import net.brasaro.android.ui.dialog.ClearRecentSearchesSocialDialog;
import net.brasaro.android.ui.dialog.DialogActionRegistry;
import net.brasaro.android.ui.dialog.DialogBinding;
import net.brasaro.android.ui.dialog.DialogLifecycle;
import net.brasaro.android.ui.dialog.DialogOptions;
import net.brasaro.android.ui.dialog.DialogResolverMap;
import net.brasaro.android.utility.IntentFactory;
import net.brasaro.android.utility.LinkHandler;
import net.brasaro.android.utility.UriParser;

import unnamed.ActivityCallbacks;
import unnamed.DisplayUtils;
import unnamed.ImportResultListener;
import unnamed.LoadingStateUnit;
import unnamed.MenuController;
import unnamed.MenuItemBinder;
import unnamed.MultiWindowStack;
import unnamed.RecentSearchesLoader;
import unnamed.SearchListAdapter;
import unnamed.ServiceRegistry;
import unnamed.SocialSearchProvider;

/**
 * Displays previous search parameters so the user can search again.
 */
public class RecentSearchListActivity extends SkyscannerFragmentActivity {

    /**
     * Used both to choose ads from the default session and to look up the screen name passed to
     * the ad provider.
     */
    private static final UserContext RECENTS_CONTEXT = UserContext.Recents;

    /**
     * Created when the activity is constructed, and passed to every removal and clear call so
     * those calls can reach the remote store as well.
     */
    final SearchSocialLauncher socialService = SearchSocialLauncher.create(this);
    private RecentSearchesLoader listPresenter;
    private final SearchParametersCell.OnCellActionListener cellListener;
    RecentSearchManager searchManager;

    /**
     * Holds the tag of the cell whose delete was tapped, until the confirm button in dialog 1
     * removes it.
     */
    private Object pendingDeleteItem;
    private Search lastSearch;
    /**
     * Either the social or the plain clear-dialog key. The same key links the dialog options in
     * onCreate to the menu binding in loadActivityViews.
     */
    private Object emptyState;

    @Override
    protected final String getActionBarTitle() {
        return getString(R.string.recentsearches_title);
    }

    @Override
    protected final void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);

        this.getStateListener().onComplete(new ActivityCallbacks(this));
        // Restores an item whose delete dialog was open when the activity was recreated, so that
        // confirming still has something to remove.
        if (savedInstanceState != null) {
            pendingDeleteItem = savedInstanceState.getSerializable("STATE_ITEM_TO_DELETE");
        }
    }

    SearchListAdapter listAdapter;

    public RecentSearchListActivity() {

        cellListener = new SearchParametersCell.OnCellActionListener() {

            @Override
            public final void onCellClick(SearchParametersCell cell) {
                // The cell tag decides what happens. A Search is run again in the app, a
                // SearchCriteriaImpl is opened as a link, and any other tag is ignored.
                SearchCriteria criteria = (SearchCriteria) cell.getTag();
                if (criteria instanceof Search) {
                    Search search = (Search) criteria;

                    MultiWindowStack multiStack = MultiWindowStack.getInstance();
                    // Give the recent search the stack's current filter
                    search.setFilter(multiStack.getFilter());

                    multiStack.putSearch(search);
                    multiStack.restart(RecentSearchListActivity.this);

                } else if (criteria instanceof net.brasaro.android.api.model.SearchCriteriaImpl) {
                    net.brasaro.android.api.model.SearchCriteriaImpl criteriaImpl = (net.brasaro.android.api.model.SearchCriteriaImpl) cell.getTag();

                    String willbeuri = "http://" + SocialApiUrls.getInstance().getHost() + criteriaImpl.getLabel();
                    IntentFactory factory = new IntentFactory();
                    new LinkHandler(RecentSearchListActivity.this, factory, new UriParser()).openUrl(willbeuri);
                    finish();
                }
            }

            @Override
            public final void onDeleteClick(SearchParametersCell cell) {
                // The tag is stored before the dialog is shown, because the dialog's confirm
                // button reads it later.
                pendingDeleteItem = cell.getTag();
                showDialog(1);
            }
        };
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null pending item is stored as null, and initialize then reads back null.
        outState.putSerializable("STATE_ITEM_TO_DELETE", (Serializable) pendingDeleteItem);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LoadingStateUnit<List<RemoteSearch>> listLoader = new LoadingStateUnit<List<RemoteSearch>>("state_list_loading_callback");

        // The Handler is created here on the main thread, so Runnables handed to HandlerPoster run
        // on the UI thread.
        final Handler handler = new Handler();

        // The store is fetched first because HasSearchesCheck, the loader and the dialogs all use
        // it.
        searchManager = net.brasaro.android.RecentSearches.getStore();

        // The choice is made once, at creation. Logging in or out later does not change which
        // clear dialog is used until the activity is recreated.
        emptyState = ServiceRegistry.getSearchApi().isLoggedIn()
                ? ClearRecentSearchesSocialDialog.key
                : ClearRecentSearchesDialog.key;
        DialogResolverMap resolver = new DialogResolverMap(emptyState, new ClearDialogOptions(this));
        addDialogInfoProvider(resolver);


        this.getStateListener().onComplete(new NavigationDrawer(this, getSupportActionBar(), R.string.menu_recents));

        this.getStateListener().onComplete(listLoader);

        final SocialSearchProvider socialSearchProvider = new SocialSearchProvider(this, DisplayUtils.isWideLayout(this), ServiceRegistry.getSearchApi());

        final DialogLifecycle dialogLifecycle = getDialogLifecycle();
        final ImportResultListener importListener = new ImportResultListener(new NetworkCheck(this), dialogLifecycle);

        // Built and registered before super.onCreate, together with its loading unit and social
        // provider.
        listPresenter = new RecentSearchesLoader(
                searchManager,
                new TimerFactory(this),
                ServiceRegistry.getSearchApi(),
                new HandlerPoster(this, handler),
                importListener,
                listLoader,
                socialSearchProvider,
                socialService);
        this.getStateListener().onComplete(socialSearchProvider);
        this.getStateListener().onComplete(listPresenter);

        super.onCreate(savedInstanceState);
    }

    private void refreshList() {
        // Expired entries are dropped before the adapter is told to redraw.
        searchManager.checkExpiry();
        listAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }

    @Override
    protected final void loadActivityViews() {
        // The layout is set before super.loadActivityViews, so the base class can find its views.
        setContentView(R.layout.activity_search_list_manager_drawer);

        super.loadActivityViews();
        this.getStateListener().onComplete(new MenuController(this));

        final DialogLifecycle dialogLifecycle = getDialogLifecycle();
        DialogBinding binding = DialogActionRegistry.bind(emptyState, new HasSearchesCheck(this, searchManager));
        this.getStateListener().onComplete(new MenuItemBinder(dialogLifecycle, binding));
        // The store is loaded and invalid entries removed before the adapter gets its first items.
        searchManager.load();
        searchManager.removeInvalid();
        listAdapter = new SearchListAdapter(cellListener) {

            @Override
            public final SearchCriteria getCriteria(int position) {
                // Every adapter item must be a RemoteSearch, and its search field is the criteria
                // shown in the cell.
                return ((RemoteSearch) getItem(position)).search;
            }
        };

        // The callback is attached only if onCreate has already built the loader. When the loader
        // delivers results, the expiry check runs and the adapter items are replaced.
        if (listPresenter != null) {
            listPresenter.setResultCallback(new Action1() {
                @Override
                public final void call(Object object) {
                    refreshList();
                    listAdapter.setItems(searchManager.getSearches());
                }
            });
        }

        listAdapter.setItems(searchManager.getSearches());
        // Read before the ads start, so the ad provider gets the most recent search.
        lastSearch = searchManager.getLastSearch();
        // Narrow layouts show ads in a frame within the page, while wide layouts show them in the
        // menu, so only one of the two paths runs.
        if (!DisplayUtils.isWideLayout(this)) {

            ViewGroup adPlaceholder = AdvertsFrameInflater.inflateFrame(this);

            ViewGroupAdContainer adContainer = new ViewGroupAdContainer(adPlaceholder);

            // The fallback slot is added first and the provider slot second, and both slots share
            // one container.
            AdChain defaultAdChain = 
            		AdSingletons
                    .getDefaultSession()
                    .select(this.getStateListener(), this, RECENTS_CONTEXT)
                    .add(new AdSlot(
                        adContainer,
                            FallbackAdProvider.create(this)));

            AdChain dfpAdChain =
                    defaultAdChain
                    .add(new AdSlot(
                        adContainer,
                            DfpAdProvider.create(
                                    this,
                                    lastSearch,
                                    ScreenNames.getScreenName(RECENTS_CONTEXT))));
            
            dfpAdChain.start();
        }

        ReorderListView listView = (ReorderListView) findViewById(android.R.id.list);
        listView.setEnableReordering(false);
        // The promo footer is added only when the search API reports a connection, and it is added
        // before setAdapter is called.
        if (ServiceRegistry.getSearchApi().isFacebookConnected()) {
            listView.addFooterView(new SocialPromoCard(this));
        }
        listView.setAdapter(listAdapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Writes the store only when it reports changes.
        searchManager.saveIfDirty();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (DisplayUtils.isWideLayout(this)) {

            MenuAdContainer menuContainer = new MenuAdContainer(menu, this);
            
            AdChain defaultAdChain = AdSingletons
                .getDefaultSession()
                .select(this.getStateListener(), this, RECENTS_CONTEXT);
            
            AdChain fallbackAdChain =
            	defaultAdChain
                    .add(new AdSlot(
                        menuContainer,
                            FallbackAdProvider.create(this)));
            
            AdChain dfpAdChain = 
            	fallbackAdChain
    		        .add(new AdSlot(
    		            menuContainer,
    		                DfpAdProvider.create(
    		                        this, 
    		                        lastSearch, 
    		                        ScreenNames.getScreenName(RECENTS_CONTEXT))));
            
            dfpAdChain.start();
        }
        // Always returns true, so the menu is always shown.
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.recentsearches_delete)
                        .setMessage(R.string.favouritesearches_dialog_delete_message)
                        .setPositiveButton(R.string.favouritesearches_dialog_delete_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Any listed criteria, a flight search or another kind, is removed from the store.
                                searchManager.removeSearch((SearchCriteria) pendingDeleteItem, socialService);
                                listAdapter.setItems(searchManager.getSearches());
                                AnalyticsEvents.trackEvent("RecentSearchGroupDeleted");
                                // Deleting the last search closes the screen.
                                if (searchManager.isEmpty()) {
                                    finish();
                                }
                            }
                        })
                        .setNegativeButton(R.string.favouritesearches_dialog_delete_cancel, null).create();
        }
        return super.onCreateDialog(id);
    }

    /**
     * Returns a Boolean. A missing active network gives false. Otherwise the result is true when
     * the network is connected or connecting.
     */
    static final class NetworkCheck implements Func0 {

        NetworkCheck(RecentSearchListActivity activity) {
            this.activity = activity;
        }

        private RecentSearchListActivity activity;

        @Override
        public final Object call() {
            ConnectivityManager cm = 
                    (ConnectivityManager) activity
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnectedOrConnecting();
        }
    }

    /**
     * The argument must be a Runnable. It is posted to the handler created in onCreate, not run
     * straight away.
     */
    static final class HandlerPoster implements Action1 {

        HandlerPoster(RecentSearchListActivity activity, Handler handler) {
            this.activity = activity;
            this.handler = handler;
        }

        private RecentSearchListActivity activity;

        private Handler handler;

        @Override
        public final void call(Object object) {
            Runnable runnable = (Runnable) object;
            handler
                    .post(runnable);
        }
    }

    /**
     * Builds new clear-dialog options on each call, with ClearConfirmListener as the positive
     * action.
     */
    static final class ClearDialogOptions implements Func0 {
        final RecentSearchListActivity activity;

        ClearDialogOptions(RecentSearchListActivity activity) {
            this.activity = activity;
        }

        @Override
        public final Object call() {
            final DialogInterface.OnClickListener onPositive = new ClearConfirmListener(this);
            return new DialogOptions.Builder().setPositiveListener(onPositive).build();
        }
    }

    static final class ClearConfirmListener implements DialogInterface.OnClickListener {

        ClearConfirmListener(ClearDialogOptions owner) {
            this.owner = owner;
        }

        private ClearDialogOptions owner;

        /**
         * Clears the store including the remote side, empties the adapter, dismisses the dialog
         * and finishes the activity.
         */
        @Override
        public final void onClick(DialogInterface dialog, int id) {
            AnalyticsEvents.trackEvent("ClearRecentSearches");
            owner.activity.searchManager.clearAll(owner.activity.socialService);
            owner.activity.listAdapter.setItems(new ArrayList<RemoteSearch>());
            dialog.dismiss();
            owner.activity.finish();
        }
    }

    static final class HasSearchesCheck implements Func0 {

        HasSearchesCheck(RecentSearchListActivity activity,
                RecentSearchManager searches) {
            this.activity = activity;
            this.searches = searches;
        }

        private RecentSearchListActivity activity;

        private RecentSearchManager searches;

        /**
         * Returns true when the store has at least one search. It is bound with the clear-dialog
         * key in loadActivityViews.
         */
        @Override
        public final Object call() {
            return !searches
                    .isEmpty();
        }
    }

    static final class TimerFactory implements Func0 {

        TimerFactory(RecentSearchListActivity activity) {
            this.activity = activity;
        }

        private RecentSearchListActivity activity;

        @Override
        public final Object call() {
            // Gives the loader a new Timer on every call, so no timer is shared between calls.
            return new Timer();
        }
    }
}
