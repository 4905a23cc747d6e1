/*
 * Shows the destinations or origins found by a route-browse search as a list, kept in step with a
 * bound search service. initialize restores the search parameters, original search, execution
 * metadata, selected route and last result from the launch intent or saved state.
 * loadActivityViews then builds the summary, title, list, empty views and ad slots for the screen
 * class. The service is bound in onResume and unbound in onPause; once it is available,
 * onServiceAvailable either reattaches this activity to a running search or starts a new one.
 * Results and errors arrive through the SearchCallback methods and are applied on the UI thread,
 * and the adapter reads searchResult directly.
 */
package net.brasaro.android.activity;

import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.solvito.android.ui.ListHighlightAnimator;
import com.solvito.util.Logger;

import net.brasaro.android.R;
import net.brasaro.android.ads.AdContainer;
import net.brasaro.android.ads.AdContainerView;
import net.brasaro.android.ads.AdSingletons;
import net.brasaro.android.ads.AdSlot;
import net.brasaro.android.ads.AdvertsFrameInflater;
import net.brasaro.android.ads.CanoeAdProvider;
import net.brasaro.android.ads.DfpAdProvider;
import net.brasaro.android.ads.FallbackAdProvider;
import net.brasaro.android.ads.ScaledViewGroupAdContainer;
import net.brasaro.android.ads.ViewGroupAdContainer;
import net.brasaro.android.analytics.ScreenNames;
import net.brasaro.android.analytics.UserContext;
import net.brasaro.android.api.SearchCallback;
import net.brasaro.android.api.SearchEngine;
import net.brasaro.android.api.exception.ServerRequestException;
import net.brasaro.android.api.model.Filter;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.destinations.BrowseRoute;
import net.brasaro.android.api.searchresults.RouteBrowseSearchResult;
import net.brasaro.android.api.searchresults.SearchResult;
import net.brasaro.android.service.SearchEngineProvider;
import net.brasaro.android.service.SearchServiceConnection;
import net.brasaro.android.ui.DestinationBrowseItem;
import net.brasaro.android.ui.DestinationBrowseSummary;
import net.brasaro.android.ui.IndicativePriceLayout;
import net.brasaro.android.ui.WideScreenRule;
import net.brasaro.android.ui.dialog.DialogLifecycle;
import net.brasaro.android.ui.dialog.RouteBrowseNoDataDialog;
import net.brasaro.android.utility.ActivityNavigator;
import net.brasaro.android.utility.IntentFactory;

import unnamed.BundleWrapper;
import unnamed.ContainerPlacer;
import unnamed.DeviceCapabilities;
import unnamed.DialogFactory;
import unnamed.DialogPresenter;
import unnamed.DisplayUtils;
import unnamed.IntentWrapper;
import unnamed.LocaleChangeHandler;
import unnamed.MenuController;
import unnamed.MultiWindowStack;
import unnamed.ActivityTrackingTask;

/**
 * Activity for displaying Destination Results from Route Anywhere bases Searches (eg, "where to go?").
 */
public class DestinationBrowseActivity extends SkyscannerFragmentActivity implements SearchCallback, SearchServiceConnection.ServiceListener {

    private static final String TAG = Logger.buildTag("Skyscanner", DestinationBrowseActivity.class);
    private static UserContext browseUserContext = UserContext.BrowseView;

    /**
     * Identifies the current search execution. Its UUID is used to bind and unbind this activity
     * as a listener, and it is saved so a recreated activity can reattach to the same search.
     */
    private SearchEngine.SearchExecutionMetaData searchMetadata;

    /**
     * Result the list shows. The adapter reads it on every call, so each new assignment is
     * followed by updateListState to refresh the list.
     */
    private RouteBrowseSearchResult searchResult;
    private ListView listView;
    private FrameLayout emptyLoadingView;
    private ProgressBar loadingIndicator;
    private TextView errorText;

    /**
     * Empty view used in place of errorText when the search is limited to direct flights.
     */
    private View emptyDirectFlightsView;

    private TextView noDirectFlightsText;
    private TextView indirectFlightsText;

    /**
     * Built in onCreate as a BrowseErrorPresenter, so connection failures get the route-browse
     * no-data dialog.
     */
    private DialogPresenter errorHandler;

    private DestinationBrowseSummary summary;
    private SearchServiceConnection searchService;

    /**
     * Set only while a return highlight exists. onSearchResult checks it to decide between showing
     * a result now and deferring it, and the highlight listener sets it back to null.
     */
    private ListHighlightAnimator highlightAnimator;
    private TransitionDrawable selectorDrawable;

    /**
     * Search that is run and summarised. It can be replaced by a filtered copy, or have
     * direct-only cleared, without affecting originalSearch.
     */
    Search searchParameters;
    /**
     * Holds the stage this screen was opened for; the title and every row binding use its stage.
     */
    Search originalSearch;

    SearchEngine searchEngine;
    DestinationBrowseAdapter adapter;
    /**
     * Route whose row is highlighted when a launched activity returns; it is saved and restored
     * with the instance state.
     */
    BrowseRoute selectedRoute;
    /**
     * Result that arrived while the highlight ran, held until the highlight listener applies it.
     */
    private RouteBrowseSearchResult pendingSearchResult;
    private AdapterView.OnItemClickListener itemClickListener = new DestinationItemClickListener(this);
    private IndicativePriceLayout priceLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        addDialogInfoProvider(new DialogFactory(this));
        errorHandler = new BrowseErrorPresenter(this, getDialogLifecycle());

        // Registered before setContentView and super.onCreate; the other state listeners are
        // registered after the base onCreate.
        getStateListener().onComplete(new LocaleChangeHandler(new ActivityNavigator(this, new IntentFactory()), this));

        setContentView(R.layout.activity_destination_browse_tablet_margins);
        super.onCreate(savedInstanceState);
        getStateListener().onComplete(new MultiWindowMenuHandler(this, MultiWindowStack.getInstance()));
        getStateListener().onComplete(new MenuController(this));
        final DestinationBrowseActivity activity = this;
        // Adds a browse page-view event after the base tracking. originalSearch is read through
        // the captured activity when trackPageView runs, not when the task is created.
        getStateListener().onComplete(new ActivityTrackingTask(this) {
            @Override
            public void trackPageView() {
                super.trackPageView();
                net.brasaro.android.analytics.PageViewEvents.trackBrowseView(activity.originalSearch);
            }
        });

    }

    @Override
    protected final void initialize(Bundle state) {
        Intent launchIntent = getIntent();
        // Search parameters come only from the launch intent. The other values go through
        // ExtrasReader, which is given both the saved-state bundle and the intent.
        searchParameters = (Search) launchIntent.getSerializableExtra("EXTRA_SEARCH_PARAMETERS");

        ExtrasReader extrasReader = new ExtrasReader(new BundleWrapper(state), new IntentWrapper(launchIntent));
        originalSearch = (Search)extrasReader.getExtra("STATE_ORIGINAL_SEARCH");

        super.initialize(state);

        // A launch with no stored original search builds one from the launch parameters with the
        // Search copy constructor.
        if (originalSearch == null) {
            // New search. Store search as current one.
            originalSearch = new Search(searchParameters);
        }

        String stageDescription = "orignal search:" + originalSearch + ", stage: " + originalSearch.getCurrentStage();

        // On a fresh launch these are null unless the intent carries them. A restored searchResult
        // makes loadActivityViews show the list at once and stops onServiceAvailable from starting
        // a new search.
        searchMetadata = (SearchEngine.SearchExecutionMetaData) extrasReader.getExtra("EXTRA_SEARCH_EXECUTION_METADATA");
        selectedRoute = (BrowseRoute) extrasReader.getExtra("STATE_SELECTED_QUOTE_ROW");
        searchResult = (RouteBrowseSearchResult)extrasReader.getExtra("STATE_SEARCH_RESULT");
    }

    /**
     * sets up the views and loads any ads
     */
    @Override
    public final void loadActivityViews() {
        selectorDrawable = (TransitionDrawable)
                getResources().getDrawable(R.drawable.list_item_selector_hint);

        // Wide screens place the summary through ContainerPlacer under a WideScreenRule and put a
        // price layout at the right of the action bar. Other tablets stretch the summary across
        // the action bar, and phones use the summary already in the layout.
        DeviceCapabilities capabilties = DeviceCapabilities.getInstance();
        if (capabilties.isWideScreen()) {
            summary = new DestinationBrowseSummary(this);
            getStateListener().onComplete(new ContainerPlacer(this, summary, new WideScreenRule(this, capabilties)));

            priceLayout = new IndicativePriceLayout(this);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            getSupportActionBar().setCustomView(priceLayout, layoutParams);

        } else if (DisplayUtils.isTablet(this)) {
            summary = new DestinationBrowseSummary(this);

            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setCustomView(summary, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
        } else {
            summary = (DestinationBrowseSummary) findViewById(R.id.summary);
        }

        super.loadActivityViews();

        // Runs after the base view setup, so the summary shows the current parameters whichever of
        // the three sources supplied it.
        summary.updateSearch(searchParameters);

        if (getSupportActionBar() != null) {
            // Compact tablets show no title
            if (DisplayUtils.isTablet(this) && DeviceCapabilities.getInstance().isCompact()) {
                getSupportActionBar().setTitle("");
            } else {
                // Destination stages get the destination title; any other stage, such as
                // BrowseOriginAirport, gets the departure title.
                switch (originalSearch.getCurrentStage()) {
                    case BrowseDestinationCountry:
                    case BrowseDestinationAirport:
                        getSupportActionBar().setTitle(R.string.routebrowse_title_destination);
                        break;

                    default:
                        getSupportActionBar().setTitle(R.string.routebrowse_title_departure);
                }
            }
        }

        emptyLoadingView = (FrameLayout) findViewById(R.id.empty_loading);
        loadingIndicator = (ProgressBar) findViewById(R.id.empty_loading_indicator);
        errorText = (TextView) findViewById(R.id.empty_error);
        emptyDirectFlightsView = findViewById(R.id.empty_direct_flights);

        noDirectFlightsText = (TextView) findViewById(R.id.browse_nodirect);
        indirectFlightsText = (TextView) findViewById(R.id.browse_indirect);
        noDirectFlightsText.setText(getString(R.string.browse_nodirect));
        indirectFlightsText.setText(getString(R.string.browse_tryindirect));

        // Until searchResult is set, the adapter reports zero rows, so the list shows
        // emptyLoadingView. updateListState later swaps in a different empty view.
        listView = (ListView) findViewById(android.R.id.list);
        adapter = new DestinationBrowseAdapter();
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyLoadingView);
        listView.setOnItemClickListener(itemClickListener);

        // Ads are set up on phones and on wide screens. For a tablet that is not wide, !true ||
        // false gives false, so that tablet gets no ad frame.
        boolean adsMightBeShown = !DisplayUtils.isTablet(this) || capabilties.isWideScreen();

        if (adsMightBeShown) {
            ViewGroup framelayout = AdvertsFrameInflater.inflateFrame(this);

            ViewGroupAdContainer adContainer = new ViewGroupAdContainer(framelayout);


            // Wide screens use a plain AdContainerView over the frame; others scale the frame's
            // content.
            AdContainer wideScreenContainer = DeviceCapabilities.getInstance().isWideScreen()
                    ? new AdContainerView(framelayout)
                    : new ScaledViewGroupAdContainer(framelayout);

            // Three slots are added in this order to the default ad session. The fallback and DFP
            // providers share the plain container, and the Canoe provider uses the wide-screen or
            // scaled container. Canoe and DFP are created with searchParameters, and DFP also gets
            // the browse screen name.
            AdSingletons.getDefaultSession().select(getStateListener(), this, browseUserContext)
                    .add(new AdSlot(adContainer, FallbackAdProvider.create(this)))
                    .add(new AdSlot(wideScreenContainer, CanoeAdProvider.create(this, searchParameters)))
                    .add(new AdSlot(adContainer, DfpAdProvider.create(this, searchParameters, ScreenNames.getScreenName(browseUserContext))))
                    .start();
        }

        // A result restored from saved state is shown at once, without waiting for the service.
        if (searchResult != null) {
            updateListState();
        }

        // Bound in onResume and unbound in onPause.
        searchService = new SearchServiceConnection(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //animate list selection for return navigation
        if (selectedRoute != null) {
            int rowPos = searchResult.getRoutes().indexOf(selectedRoute);

            highlightAnimator = new ListHighlightAnimator
                    .Builder(listView, rowPos, selectorDrawable)
                    .setTransitionDirection(ListHighlightAnimator.TransitionDirection.backwards)
                    .build()
                    .setListener(new ListHighlightAnimator.Listener() {
                        @Override
                        public void onFinished() {
                            if (pendingSearchResult != null) {
                                searchResult = pendingSearchResult;
                                pendingSearchResult = null;

                                updateListState();
                            }
                            highlightAnimator = null;
                        }
                    })
                    .start();
        }

        switch (requestCode) {
            // Request 999 can return a filter. searchParameters is then replaced by a copy
            // carrying that filter rather than being changed in place.
            case 999:
                if (resultCode == RESULT_OK && data.getExtras().containsKey("EXTRA_RESULT_FILTER")) {
                    final Filter filter = (Filter) data.getSerializableExtra("EXTRA_RESULT_FILTER");
                    searchParameters = new Search(searchParameters);
                    searchParameters.setFilter(filter);
                }

                break;

        }
    }

    @Override
    protected void onResume() {
        // onPause hides the progress indicator. It is shown again only if the loading view is
        // still visible, meaning no result has been applied yet.
        if (emptyLoadingView.getVisibility() == View.VISIBLE) {
            loadingIndicator.setVisibility(View.VISIBLE);
        }
        super.onResume();
        // Binding after super.onResume lets onServiceAvailable set searchEngine and attach to or
        // start a search.
        searchService.bind(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Starts a highlight that onActivityResult built but that has not started yet, once the
        // window regains focus.
        if (hasFocus && highlightAnimator != null && !highlightAnimator.isStarted()) {
            highlightAnimator.start();
        }
    }

    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        // Hands the current filter back to the calling activity with RESULT_OK before the default
        // back handling finishes this one.
        resultIntent.putExtra("EXTRA_RESULT_FILTER", searchParameters.getFilter());

        setResult(RESULT_OK, resultIntent);
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Intent intent = getIntent();
        // The writer is given both the launch intent and outState. These four keys are the ones
        // initialize reads back.
        ExtrasWriter extrasWriter = new ExtrasWriter(new IntentWrapper(intent), new BundleWrapper(outState));

        extrasWriter.putExtra("STATE_ORIGINAL_SEARCH", originalSearch);
        extrasWriter.putExtra("STATE_SELECTED_QUOTE_ROW", selectedRoute);
        extrasWriter.putExtra("EXTRA_SEARCH_EXECUTION_METADATA", searchMetadata);
        extrasWriter.putExtra("STATE_SEARCH_RESULT", searchResult);

        MultiWindowStack mws = MultiWindowStack.getInstance();
        // The launch intent is passed to the shared stack after the extras are written.
        mws.updateIntent(intent);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        loadingIndicator.setVisibility(View.GONE);
        super.onPause();


        // Detaches from the running search before unbinding the service. searchEngine is still
        // null if the service never became available, and searchMetadata is null if no search was
        // started or restored.
        if (searchEngine != null && searchMetadata != null) {
            searchEngine.unbindListener(searchMetadata.getExecutionUuid(), this);
        }
        searchService.unbind(this);
    }


    /*
    view manipulation methods
     */

    @Override
    protected final String getActionBarTitle() {
        // No title comes from here; loadActivityViews sets the action bar title itself.
        return null;
    }

    private void updateListState() {
        // runOnUiThread runs the block at once on the UI thread and posts it otherwise, so any
        // thread may call this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                emptyLoadingView.setVisibility(View.GONE);

                // Chooses the empty view for a result with no routes: the direct-flights hint for
                // a direct-only search, otherwise errorText. The view that is not used is hidden.
                if (searchParameters.isDirectFlightsOnly()) {
                    listView.setEmptyView(emptyDirectFlightsView);
                    errorText.setVisibility(View.GONE);
                } else {
                    listView.setEmptyView(errorText);
                    emptyDirectFlightsView.setVisibility(View.GONE);
                }
            }
        });
    }

    public void onClickClearDirectFlightsOption(View view) {
        // Needs searchEngine from onServiceAvailable. The new metadata replaces the old one, so
        // pause and resume rebind to this search.
        searchParameters.setDirectFlightsOnly(false);
        searchMetadata = searchEngine.searchBrowse(searchParameters, this);
    }


    /*
    service connection methods
     */

    @Override
    public final void onServiceAvailable(SearchEngineProvider searchEngineProvider) {
        searchEngine = searchEngineProvider.getSearchEngine();

        // The listener of earlier search metadata is bound again, so a running search goes on
        // reporting. Search unless that metadata comes with a result or a running search.
        boolean needToSearchNow = true;

        // Example: after rotation with saved metadata and no result, if bindListener returns true,
        // the search is still running and no new one starts. If it returns false and searchResult
        // is null, a new browse search starts.
        if (searchMetadata != null && (searchEngine.bindListener(searchMetadata.getExecutionUuid(), this) || searchResult != null))
        {
            needToSearchNow = false;
        }

        if (needToSearchNow) {
            searchMetadata = searchEngine.searchBrowse(searchParameters, this);
        }
    }

    @Override
    public final void onError(final ServerRequestException exception) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replaces the loading view with the generic error text, then passes the reason to
                // errorHandler.
                emptyLoadingView.setVisibility(View.GONE);
                errorText.setText(R.string.search_error_title);
                listView.setEmptyView(errorText);
                errorHandler.onError(exception.getReason());
            }
        });
    }

    /*
    SearchCallback methods
     */

    @Override
    public final boolean accepts(Class clazz) {
        // Compared by exact class, so only RouteBrowseSearchResult itself is accepted, not a
        // subclass.
        return RouteBrowseSearchResult.class == clazz;
    }

    @Override
    public final void onSearchResult(SearchResult searchDTO, SearchEngine.SearchExecutionMetaData metadata) {
        final RouteBrowseSearchResult result = (RouteBrowseSearchResult) searchDTO;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // While a highlight exists, the result waits in pendingSearchResult. A second
                // result in that time overwrites the first pending one.
                if (highlightAnimator == null) {
                    searchResult = result;
                    updateListState();
                } else {
                    pendingSearchResult = result;
                }
            }
        });
    }

    /*
    private data structures
     */

    final class DestinationBrowseAdapter extends BaseAdapter {

        /**
         * Holds the enclosing activity so that every adapter call reads whichever searchResult was
         * assigned last.
         */
        private DestinationBrowseActivity outerActivity;

        DestinationBrowseAdapter() {
            outerActivity = DestinationBrowseActivity.this;
        }

        @Override
        public int getCount() {
            // Zero when there is no result or no route list, which lets the list show its current
            // empty view.
            return outerActivity.searchResult != null && outerActivity.searchResult.getRoutes() != null ?
                    outerActivity.searchResult.getRoutes().size() :
                    0;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions; they are not stable across results.
            return position;
        }

        @Override
        public Object getItem(int position) {
            return outerActivity.searchResult != null && outerActivity.searchResult.getRoutes() != null ?
                    outerActivity.searchResult.getRoutes().get(position) :
                    null;
        }

        @Override
        public View getView(int position, View recycledView, ViewGroup parent) {
            // Reuses the recycled row when there is one and creates a new item on the application
            // context otherwise.
            DestinationBrowseItem destinationBrowseItem = (DestinationBrowseItem) recycledView;
            if (recycledView == null) {
                destinationBrowseItem = new DestinationBrowseItem(outerActivity.getApplicationContext());
            }

            // Each row is bound with the stage of originalSearch, so the same route is shown
            // according to the stage this screen was opened for.
            destinationBrowseItem.bindRoute(outerActivity.searchResult.getRoutes().get(position), outerActivity.originalSearch.getCurrentStage());
            return destinationBrowseItem;
        }
    }

    /**
     * Shows the route-browse no-data dialog on connection failures. Every other reason goes to the
     * base DialogPresenter handling.
     */
    static final class BrowseErrorPresenter extends DialogPresenter {
        private DestinationBrowseActivity activity;

        BrowseErrorPresenter(DestinationBrowseActivity destinationbrowseactivity, DialogLifecycle dialoglifecycle) {
            super(dialoglifecycle);
            activity = destinationbrowseactivity;
        }

        @Override
        public final void onError(net.brasaro.android.api.exception.ServerRequestException.Reason reason) {
            if (reason == net.brasaro.android.api.exception.ServerRequestException.Reason.ConnectionFailed)
                dialogs.onShow(RouteBrowseNoDataDialog.key);
            else
                super.onError(reason);
        }
    }
}
