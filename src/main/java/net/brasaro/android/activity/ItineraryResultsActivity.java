/*
 * Activity that shows the itinerary results for one flight search and lets the user sort, filter,
 * share, favourite and switch cabin class. initState restores the search, the results filter and
 * the search execution metadata from the intent and saved state. loadActivityViews builds the
 * list, headers and adapter. onStart binds the search service, and onServiceAvailable either
 * reuses the remembered execution or starts a new one. Results arrive in onSearchResult, go into
 * resultsFilter and are shown by ReloadResultsTask. Sort and filter actions change resultsFilter's
 * Filter, push it to the engine through saveFilterToSession and then reload, while refreshViews
 * and updateResultsState redraw buttons, headers and empty states from the shared search,
 * resultsFilter, searchMetaData and connectionAlive fields.
 */
package net.brasaro.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.solvito.android.dateFormatter.DateFormatType;
import com.solvito.android.ui.AutoResizeTextButton;
import com.solvito.android.ui.AutoResizeTextView;
import com.solvito.android.ui.ListHighlightAnimator;
import com.solvito.android.ui.TextSizeSynchronizer;
import com.solvito.util.Logger;
import com.solvito.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.brasaro.android.LocaleAwareFormatter;
import net.brasaro.android.RecentSearchManager;
import net.brasaro.android.FavouriteSearches;
import net.brasaro.android.InstallIdentifierStore;
import net.brasaro.android.NewSearchFlag;
import net.brasaro.android.R;
import net.brasaro.android.RecentSearches;
import net.brasaro.android.SocialData;
import net.brasaro.android.activity.filter.TabbedFilterActivity;
import net.brasaro.android.ads.AdChain;
import net.brasaro.android.ads.AdSingletons;
import net.brasaro.android.ads.SearchAdController;
import net.brasaro.android.ads.AdViewFactory;
import net.brasaro.android.analytics.ActionBarEvents;
import net.brasaro.android.analytics.AnalyticsLogger;
import net.brasaro.android.analytics.DayViewEventsRegister;
import net.brasaro.android.analytics.DayViewEventsRegister.SortClickSource;
import net.brasaro.android.analytics.PageViewEvents;
import net.brasaro.android.analytics.ScreenNames;
import net.brasaro.android.analytics.UserContext;
import net.brasaro.android.api.DurationFilterValidator;
import net.brasaro.android.api.AnalyticsEvents;
import net.brasaro.android.api.SearchCallback;
import net.brasaro.android.api.SearchEngine;
import net.brasaro.android.api.UtmLinkBuilder;
import net.brasaro.android.api.delegates.Func0;
import net.brasaro.android.api.exception.ServerRequestException;
import net.brasaro.android.api.model.Filter;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.Search.CabinClass;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner.FlexibleWindow;
import net.brasaro.android.api.model.routedate.Itinerary;
import net.brasaro.android.api.searchresults.ItinerariesSearchResult;
import net.brasaro.android.api.searchresults.SearchResult;
import net.brasaro.android.api.searchresults.SearchResultStoreHolder;
import net.brasaro.android.api.searchresults.filters.ItinerariesSearchResultsFilter;
import net.brasaro.android.api.socialskyscanner.SocialLogoutHandler;
import net.brasaro.android.service.SearchEngineProvider;
import net.brasaro.android.service.SearchServiceConnection;
import net.brasaro.android.ui.HiddenResultsView;
import net.brasaro.android.ui.ProgressBar;
import net.brasaro.android.ui.Refreshable;
import net.brasaro.android.ui.SearchResultItem;
import net.brasaro.android.ui.SearchResultsSummary;
import net.brasaro.android.ui.TextViewWithImage;
import net.brasaro.android.ui.DeviceSize;
import net.brasaro.android.utility.CustomSharePresenter;
import net.brasaro.android.utility.PreDrawHeightListener;

import unnamed.ActivityCallbacks;
import unnamed.ActivityTrackingTask;
import unnamed.AdvertListAdapter;
import unnamed.BundleWrapper;
import unnamed.CalendarFactory;
import unnamed.ConfigHolder;
import unnamed.DateFormatter;
import unnamed.DialogFactory;
import unnamed.DialogPresenter;
import unnamed.EmailShareContent;
import unnamed.EndOfListListener;
import unnamed.IntentWrapper;
import unnamed.ItineraryAdapter;
import unnamed.MenuController;
import unnamed.MultiWindowStack;
import unnamed.PageTracker;
import unnamed.PlaceNameFormatter;
import unnamed.ShareTargets;
import unnamed.StateListener;

public class ItineraryResultsActivity extends SkyscannerFragmentActivity
		implements
		SearchUpdateListener,
		SearchCallback,
		SearchServiceConnection.ServiceListener,
		Refreshable {

	/**
	 * Context passed to page tracking, ad suppression, ad chain selection and the action bar
	 * analytics, so every tracked event from this screen is tagged as the day view.
	 */
	final static UserContext userContext = UserContext.DayView;

	private static final String LOG_TAG = Logger.buildTag("FlightSearch",
			ItineraryResultsActivity.class);
	/**
	 * Created in onCreate from the dialog lifecycle and used only by onError to show the server
	 * failure reason.
	 */
	DialogPresenter errorReporter;
	/**
	 * Shows or hides the ad slots; updateResultsState sets it visible only when an error or an
	 * empty-results state is on screen.
	 */
	private ItineraryAdsController adController;

	/**
	 * Spinner footer that stays on the list while isLoading is true; refreshViews re-adds it and
	 * onPause removes it.
	 */
	private View loadingFooter;

	private SearchServiceConnection searchService;
	SearchEngine searchEngine;
	InstallIdentifierStore sessionManager;
	FavouriteSearches favouriteManager;

	private HiddenResultsView hiddenResultsView;

	private RecentSearchManager searchStore;

	/**
	 * Current search; onActivityResult replaces it with a copy that carries a new filter, and that
	 * copy is written back to the starting intent so a recreated activity sees it.
	 */
	Search search;

	LocaleAwareFormatter configuration;

	// UI components
	ListView resultsList;
	ProgressBar progressBar;
	private TextViewWithImage filterButton;
	private TextViewWithImage sortButton;
	ItineraryAdapter resultsAdapter;
	private View priceColumnHeader;
	private View airlineColumnHeader;
	private View departureColumnHeader;
	private View arrivalColumnHeader;
	private ImageView departureIcon;
	private ImageView arrivalIcon;
	private LinearLayout emptyView;
	private LinearLayout hiddenResultsLayout;
	private LinearLayout noResultsCabinClassLayout;
	/**
	 * Maps each of the three cabin-class button ids to the class it switches to; it is rebuilt
	 * only when the cabin-class empty state is shown, and onClickSetCabinClass reads it.
	 */
	private HashMap<Integer, Search.CabinClass> cabinClassButtons;
	private TextView emptyText;

	/**
	 * Set to false by onError and kept across recreation; while false, isLoading returns false,
	 * the sort and filter controls are disabled and the error text is shown.
	 */
	boolean connectionAlive = true;

	// Filtering and sorting
	ItinerariesSearchResultsFilter resultsFilter;
	/**
	 * Icons indexed by the filter's order-by value, 0 to 6; refreshViews picks the entry that
	 * matches the current sort order for the sort button.
	 */
	private Drawable[] sortIcons;

	// State
	private boolean progressBarStarted = false;
	/**
	 * Arrow state for the departure header, 1 or 2; getArrowRotation turns 2 into 45 degrees and 1
	 * into 0.
	 */
	private int departureIconState = 1;
	/**
	 * Arrow state for the arrival header, 3 or 4; getArrowRotation turns 4 into -45 degrees and 3
	 * into 0.
	 */
	private int arrivalIconState = 3;
	/**
	 * Non-null from the moment a return from an itinerary is handled until its highlight animation
	 * finishes; while it exists onSearchResult defers the reload by setting highlightPending.
	 */
	ListHighlightAnimator highlightAnimator = null;
	boolean highlightPending;
	/**
	 * Itinerary the user last opened, kept in saved state so the highlight can find its list
	 * position after recreation.
	 */
	Itinerary selectedItinerary = null;

	// Menu items
	private MenuItem favouriteMenuItem;
	private AutoResizeTextView departureDateText;
	private AutoResizeTextView arrivalDateText;

	private TransitionDrawable selectorHintDrawable;

	/**
	 * Handle of the search execution; its UUID is the key used for binding listeners, applying
	 * filters, cancelling and caching results. It is null until a search is started or restored.
	 */
	SearchEngine.SearchExecutionMetaData searchMetaData;

	/**
	 * Expiry restored from saved state; onServiceAvailable uses it to put the restored results
	 * back into the result store.
	 */
	private Date searchExpiryTime;

	private View noResultsAdvertsDelineator;

	private View filterAdvertsDelineator;

	private View cabinClassAdvertsDelineator;

	private AdapterView.OnItemClickListener itemClickListener = new ItineraryResultClickListener(this);

	final JourneyClickHandler journeyClickHandler = new JourneyClickHandler(this);

	/**
	 * Page view task that reports the screen name derived from userContext.
	 */
	@Override
	protected final Runnable createAnalyticsTask() {
		return new Runnable() {
			@Override
			public final void run() {
				PageTracker.getInstance().trackPageView(ScreenNames.getScreenName(userContext));
			}
		};
	}

	@Override
	protected final void initState(Bundle savedInstanceState) {
		super.initState(savedInstanceState);

		// Get persistent state
		Intent startingIntent = getIntent();

		// Null when the activity was started without search parameters; the fallback further down
		// covers that case.
		search = (Search) startingIntent
				.getSerializableExtra("EXTRA_SEARCH_PARAMETERS");

		// Reads extras from both the saved bundle and the starting intent, so values written by
		// onSaveInstanceState are found after recreation.
		ExtrasReader state = new ExtrasReader(new BundleWrapper(savedInstanceState), new IntentWrapper(
				startingIntent));

		// If a new search is required, delete old results
		if (NewSearchFlag.isSet(state)) {
			// A new search starts from an unfiltered state, and dropping the metadata makes
			// onServiceAvailable start a fresh execution instead of reattaching to an old one.
			if (search != null) {
				search.resetFilter();
			}
			// Null metadata is the signal onServiceAvailable uses to start a new search.
			searchMetaData = null;
		} else {
			// Otherwise use meta data to retrieve search results from the
			// previous execution
			searchMetaData = (SearchEngine.SearchExecutionMetaData) state
					.getExtra("EXTRA_SEARCH_EXECUTION_METADATA");
		}

		// Get management objects
		configuration = new LocaleAwareFormatter(this);
		searchService = new SearchServiceConnection(this);
		sessionManager = ConfigHolder.getConfig();
		favouriteManager = RecentSearches.getFavourites();
		searchStore = RecentSearches.getStore();

		// Only a search that came in with the intent is recorded as recent; a search recovered
		// from the store below is not added again.
		if (search != null) {
			searchStore.addSearch(search,
					SocialLogoutHandler.create(this));
		}

		// Expiry written by onSaveInstanceState; it is null on a first start.
		searchExpiryTime = (Date) state.getExtra("ESTIMATED_SEARCH_EXPIRY_TIME");

		// Create new search if none specified
		if (search == null) {
			// With no search in the intent, the last stored search is reused. If there is none, or
			// its departure date has already passed, the search form is opened on top of a cleared
			// task, with its intent also registered on the window stack.
			search = searchStore.getLastSearch();
			if (search == null
					|| search.getDepartureDate().isBeforeDate(CalendarFactory.now())) {
				Intent intent = new Intent(ItineraryResultsActivity.this,
						RealSearchActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				MultiWindowStack.getInstance().addIntent(intent);
				startActivity(intent);
			}
		}

		// Results filter
		resultsFilter = (ItinerariesSearchResultsFilter) state
				.getExtra("ITINERARY_STATE_FILTER");

		// Defaults to true, so a fresh start assumes the connection works until onError says
		// otherwise.
		connectionAlive = state.getBooleanExtra("STATE_IS_CONNECTION_ALIVE", true);
		selectedItinerary = (Itinerary) state.getExtra("STATE_SELECTED_LIST_ITEM");
		progressBarStarted = state
				.getBooleanExtra("STATE_PROGRESS_BAR_STARTED", false);

		// A filter from saved state wins and is copied into the search; otherwise a new filter is
		// seeded from the search's own filter, if it has one.
		if (resultsFilter == null) {
			resultsFilter = new ItinerariesSearchResultsFilter();
			if (search.getFilter() != null) {
				resultsFilter.setFilter(search.getFilter());
			}
		} else {
			search.setFilter(resultsFilter.getFilter());
		}

		// Re-inserts the search only if it is already a favourite, so the stored favourite picks
		// up the current search object.
		if (favouriteManager.contains(search)) {
			favouriteManager.reinsert(search);
		}
	}

	@Override
	protected final void loadActivityViews() {
		setContentView(R.layout.activity_itinerary_results);
		super.loadActivityViews();

		// Search results summary
		String titleText;
		SearchResultsSummary searchResultsSummary;

		ActionBar actionBar = getSupportActionBar();

		// Large screens show the summary in the action bar
		if (DeviceSize.isTablet(this)) {
			// Tablets show the summary as a custom action bar view with an empty title; phones
			// inflate it from the layout's view stub under a text title.
			titleText = "";
			searchResultsSummary = new SearchResultsSummary(this);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(searchResultsSummary,
					new ActionBar.LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT));
		} else {
			titleText = getString(R.string.searchresults_title);

			ViewStub stub = (ViewStub) findViewById(R.id.activity_itinerary_results_view_stub);
			searchResultsSummary = (SearchResultsSummary) stub.inflate()
					.findViewById(R.id.search_results_summary);
		}

		actionBar.setTitle(titleText);
		searchResultsSummary.setSearch(search);

		// Progress bar
		progressBar = (ProgressBar) findViewById(R.id.search_results_progress_bar);
		// The progress bar calls back through Refreshable.refresh, which hides and stops it.
		progressBar.setListener(this);

		// Column headers

		arrivalColumnHeader = findViewById(R.id.search_results_column_header_arrival);
		departureColumnHeader = findViewById(R.id.search_results_column_header_departure);
		airlineColumnHeader = findViewById(R.id.search_results_column_header_airline);
		priceColumnHeader = findViewById(R.id.search_results_column_header_price);
		// Price ordering is shown as selected until refreshViews applies the filter's real order.
		priceColumnHeader.setSelected(true);

		departureIcon = (ImageView) findViewById(R.id.search_results_departure_icon);
		arrivalIcon = (ImageView) findViewById(R.id.search_results_arrival_icon);

		// Empty layout

		emptyView = (LinearLayout) findViewById(R.id.list_empty_view);
		// The empty message is taken as the second child of the empty layout, so the layout must
		// keep that child order.
		emptyText = (TextView) (emptyView.getChildAt(1));
		hiddenResultsLayout = (LinearLayout) findViewById(R.id.list_empty_hidden_results);
		noResultsCabinClassLayout = (LinearLayout) findViewById(R.id.no_results_set_cabin_class);

		// Delineators
		noResultsAdvertsDelineator = findViewById(R.id.no_results_adverts_frame_delineator);
		filterAdvertsDelineator = findViewById(R.id.no_results_filter_adverts_frame_delineator);
		cabinClassAdvertsDelineator = findViewById(R.id.no_results_cabin_class_adverts_frame_delineator);

		// Results list
		resultsList = (ListView) findViewById(android.R.id.list);
		resultsList
				.setSelector(R.drawable.list_selector_background);

		// Transition drawable that ListHighlightAnimator plays over the row of the itinerary the
		// user comes back from.
		selectorHintDrawable = (TransitionDrawable) getResources()
				.getDrawable(R.drawable.list_item_selector_hint);

		loadingFooter = LayoutInflater.from(this).inflate(
				R.layout.itinerary_loading_spinner, null);
		// The loading footer is added before the adapter is set; refreshViews later removes it and
		// adds it again as loading state changes.
		resultsList.addFooterView(loadingFooter);

		resultsList.setOnItemClickListener(itemClickListener);

		// Results adapter
		EndOfListListener refreshCallBack = new EndOfListListener() {
			@Override
			public final void onEndOfList() {
				// When the list is scrolled to its end while results are still pending and the
				// engine is bound, the current execution is cancelled by its UUID.
				if (!isSearchComplete() && searchEngine != null) {
					searchEngine.cancelSearch(searchMetaData
							.getExecutionUuid());
				}
			}
		};

		// Ad results are used only on small screens where ads are not
		// disabled; otherwise the plain results adapter is used
		boolean adsDisabled = AdSingletons.getRegistry().shouldSuppress(this,
				userContext);
		// Ads are mixed into the list only on phones where the registry does not suppress them;
		// otherwise the plain adapter is used and all three ad delineators are hidden.
		boolean usePlainResults = (DeviceSize.isTablet(this) || adsDisabled);

		if (usePlainResults) {
			resultsAdapter = new ItineraryAdapter(this, refreshCallBack);
			// Hide the advert delineators when no ads are shown
			noResultsAdvertsDelineator.setVisibility(View.GONE);
			filterAdvertsDelineator.setVisibility(View.GONE);
			cabinClassAdvertsDelineator.setVisibility(View.GONE);
		} else {
			// The ad chain is selected per state listener and user context and is handed to the
			// advert adapter together with the search.
			AdChain adCallbacks = AdSingletons.getDefaultSession()
					.select(getStateListener(), this, userContext);
			this.resultsAdapter = new AdvertListAdapter(this, refreshCallBack,
					search, adCallbacks);
		}

		// Registered before the adapter is set, so the advert adapter learns how many rows fit on
		// screen.
		attachTouchListener();
		resultsList.setAdapter(resultsAdapter);

		// Results are present here only when a restored filter already holds them; they are shown
		// at once instead of waiting for the service.
		ItinerariesSearchResult searchResult = resultsFilter.getSearchResult();
		if (searchResult != null) {
			resultsAdapter.setCarrierImageBaseUrl(searchResult.getMetadata().getCarrierImageBaseUrl());
			resultsAdapter.setItineraries(resultsFilter.getFilteredItineraries());
		}

		// Filter and sort buttons
		filterButton = (TextViewWithImage) findViewById(R.id.search_results_filter_button);
		sortButton = (TextViewWithImage) findViewById(R.id.search_results_sort_button);

		// The filter's order-by value decides which header arrow starts rotated.
		int sorting = resultsFilter.getFilter().getOrderBy();

		departureDateText = (AutoResizeTextView) findViewById(R.id.search_results_departure_date);
		arrivalDateText = (AutoResizeTextView) findViewById(R.id.search_results_arrival_date);

		updateDateHeaders(sorting);
		TextSizeSynchronizer.of(departureDateText, arrivalDateText);

		updateCurrencyLabel();

		filterButton
				.setText(getString(R.string.searchresults_refine));

		// Seven slots, one per order-by value; slot 0 comes from the locale-aware formatter and is
		// refreshed in onResume, the others are fixed header icons.
		sortIcons = new Drawable[7];
		sortIcons[0] = configuration.getSortIcon();
		sortIcons[1] = getResources().getDrawable(
				R.drawable.searchresults_tableheader_plane_ne_normal);
		sortIcons[2] = getResources().getDrawable(
				R.drawable.searchresults_tableheader_plane_se_normal);
		sortIcons[3] = getResources().getDrawable(
				R.drawable.searchresults_tableheader_plane_nw_normal);
		sortIcons[4] = getResources().getDrawable(
				R.drawable.searchresults_tableheader_plane_sw_normal);
		sortIcons[5] = getResources().getDrawable(
				R.drawable.searchresults_tableheader_tail_normal);
		sortIcons[6] = getResources().getDrawable(
				R.drawable.searchresults_tableheader_duration_normal);
		sortButton
				.setImageBackgroundDrawable(getResources()
						.getDrawable(
								R.drawable.btn_action_modifier_icon_background_on));
		sortButton.setImageDrawable(sortIcons[0]);
		sortButton.setText(getString(R.string.refineresults_orderBy));

		TextSizeSynchronizer.of(filterButton.getTextView(), sortButton.getTextView());

		// Footer shown under partial results; tapping it clears all filters and removes the footer
		// from the list.
		hiddenResultsView = new HiddenResultsView(this);
		hiddenResultsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				onClickClearFilters(v);
				resultsList.removeFooterView(v);
			}
		});

		this.refreshViews();
	}

	/**
	 * Writes both date headers and sets the arrows without animation. Example: sorting 4 on a
	 * round trip sets arrivalIconState to 4 and snaps the arrow from 0 to -45 degrees. The
	 * departure state changes only for sorting 2, and the arrival header is hidden for one-way
	 * searches.
	 */
	private void updateDateHeaders(int sorting) {
		// Date format (always dd/mm/yyyy)
		departureDateText.setText(DateFormatter.format(
				DateFormatType.DateFormatTypeDMY, search.getDepartureDate().getDate()));

		if (sorting == 2) {
			departureIconState = 2;
			// The from-state 1 means the rotation starts at 0 degrees, so the arrow simply snaps
			// to 45 degrees.
			animateArrow(departureIcon, 1, departureIconState, false);
		}

		if (search.isRoundTrip()) {
			arrivalDateText.setText(DateFormatter.format(
					DateFormatType.DateFormatTypeDMY, search.getReturnDate().getDate()));
			arrivalColumnHeader.setVisibility(View.VISIBLE);
			if (sorting == 4) {
				arrivalIconState = 4;
			}
			// Runs on every call, also when the state is still 3, so the arrival arrow is reset to
			// match the current state.
			animateArrow(arrivalIcon, 1, arrivalIconState, false);
		} else {
			arrivalColumnHeader.setVisibility(View.GONE);
		}
	}

	private void updateCurrencyLabel() {
		// Fills the price column label with the current currency code; onResultsRefresh calls it
		// again after settings change.
		TextView priceText = (TextView) findViewById(R.id.search_results_tableheader_price);
		priceText.setText(String.format(
				getResources().getString(
						R.string.searchresults_currency_label),
				LocaleAwareFormatter.getCurrencyCode()));
	}

	// Forwards list positions to the ads adapter
	private void attachTouchListener() {
		// Each pre-draw callback reports a row count, which is forwarded only when the adapter is
		// the advert adapter; returning true lets the draw continue.
		new PreDrawHeightListener(
				this.resultsList, new PreDrawHeightListener.HeightCallback() {
					@Override
					public final boolean onHeight(int position) {
						if (resultsAdapter instanceof AdvertListAdapter) {
							((AdvertListAdapter) resultsAdapter)
									.setScreenItemCount(position);
						}

						return true;
					}

				});
	}

	/**
	 * Builds a copy whose return date (round trip) or departure date (one way) becomes an anytime
	 * flexible window, for the calendar browse.
	 */
	final Search copyEconomySearch() {
		Search searchCopy = new Search(search);

		// clear flexible dates
		if (searchCopy.isRoundTrip()) {
			searchCopy.setReturnDate(new FlexibleDateSkyscanner(
					FlexibleWindow.WindowAnytime));
		} else {
			searchCopy
					.setDepartureDate(new FlexibleDateSkyscanner(
							FlexibleWindow.WindowAnytime));
		}

		// set cabin class to economy
		search.setCabinClass(CabinClass.Economy);

		return searchCopy;
	}

	/**
	 * The menu item is null until onCreateOptionsMenu runs, so before that only the drawable is
	 * loaded.
	 */
	final void refreshFavouriteItem() {
		Drawable icon = getResources().getDrawable(getFavouriteIconRes());

		if (favouriteMenuItem != null) {
			favouriteMenuItem.setIcon(icon);
			favouriteMenuItem.setTitle(getFavouriteLabel());
		}
	}

	private int getFavouriteIconRes() {
		return (favouriteManager.contains(search)) ? R.drawable.btn_favourite_selected
				: R.drawable.btn_favourite_empty;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		filterButton.setClickable(true);
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				Filter filter = (Filter) intent
						.getSerializableExtra("EXTRA_FILTER");

				// A filter event is tracked only when the returned filter differs from the current
				// one.
				if (!filter.equals(search.getFilter())) {
					DayViewEventsRegister.trackFilter(filter);
				}

				resultsFilter.setFilter(filter);
				// The new filter is applied to a fresh copy of the search. That copy is then
				// stored as recent, written to the intent and re-inserted in favourites, before
				// the engine filter is updated and the list is reloaded without clearing it.
				search = new Search(search);
				search.setFilter(filter);
				searchStore.addSearch(search,
						SocialLogoutHandler.create(this));
				saveSearchToIntent(search);
				favouriteManager.reinsert(search);

				saveFilterToSession();
				reloadResults(false, true);
			}
			break;
		case 1:
			// A cancelled return that carries an itinerary already added to the journey removes
			// that itinerary from the results and refreshes the adapter without an animation.
			if (resultCode == RESULT_CANCELED && intent != null) {
				// An itinerary added to the journey is removed from the
				// results
				Itinerary i = (Itinerary) intent
						.getSerializableExtra("EXTRA_ITINERARY");
				if (i != null && i.isAddedToJourney()) {
					resultsFilter
							.invalidateItinerary(i);
					resultsAdapter.setItineraries(resultsFilter
							.getFilteredItineraries());
				}
				break;
			}
			// Otherwise the returned row is highlighted backwards. The animator is only built
			// here; onWindowFocusChanged starts it once the window has focus again.
			if (selectedItinerary != null) {
				int position = resultsAdapter
						.positionOf(selectedItinerary);

				// Animate back to the back view
				highlightAnimator = new ListHighlightAnimator.Builder(
						resultsList, position, selectorHintDrawable)
						.setTransitionDirection(ListHighlightAnimator.TransitionDirection.backwards)
						.build().setListener(new ListHighlightAnimator.Listener() {
							@Override
							public final void onFinished() {
								// Runs a reload that onSearchResult deferred during the animation,
								// then clears both flags so later results reload directly.
								if (highlightPending) {
									reloadResults(false, false);
								}
								highlightPending = false;
								highlightAnimator = null;
							}
						});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Saves the search into the starting intent and updates the intent stack.
	 */
	private void saveSearchToIntent(Search search) {
		// The window stack keeps its own copy of the intent, so it has to be updated after the
		// extra changes.
		Intent intent = getIntent();
		intent.putExtra("EXTRA_SEARCH_PARAMETERS", search);
		MultiWindowStack.getInstance().updateIntent(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		addDialogInfoProvider(new DialogFactory(this));
		errorReporter = new DialogPresenter(getDialogLifecycle());
		getStateListener().onComplete(new ActivityTrackingTask(this) {
			@Override
			public final void trackPageView() {
				super.trackPageView();
				PageViewEvents.trackDayView(search);
			}
		});
		getStateListener().onComplete(new MultiWindowMenuHandler(this, MultiWindowStack.getInstance()));

		StateListener extensions = getStateListener();

		AdChain adCallbacks = AdSingletons.getDefaultSession()
				.select(getStateListener(), this, userContext);

		// The Func0 returns the field each time it is called, so the ad controller sees later
		// replacements of search rather than the one present at creation.
		adController = new ItineraryAdsController(DeviceSize.isTablet(this), adCallbacks,
				new Func0() {
					@Override
					public final Object call() {
						return search;
					}
				}, this,
				new AdViewFactory() {
					@Override
					public final SearchAdController createAdView(Activity owner, View stub,
							Search search,
							AdChain callbacks) {
						return new SearchAdController(
								owner, (ViewStub) stub, search,
								UserContext.DayView, callbacks);
					}
				});

		extensions.onComplete(adController);
		getStateListener().onComplete(new ActivityCallbacks(this));
		getStateListener().onComplete(new MenuController(this));

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Dates are refreshed on every resume, and the headers are redrawn from the current sort
		// order so they match after returning from other screens.
		search.refreshDates();
		updateDateHeaders(resultsFilter.getFilter()
				.getOrderBy());

		filterButton.setClickable(true);

		updateResultsState();

		// The first resume always shows and starts the bar. Later resumes restart its cycle only
		// while results are still loading and the bar reports progress; otherwise it is hidden.
		if (!progressBarStarted) {
			if (progressBar.getVisibility() == View.GONE) {
				progressBar.setVisibility(View.VISIBLE);
			}
			progressBar.start();
			progressBarStarted = true;
		} else {
			if (isLoading() && progressBar.isInProgress()) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.startWithCycle();
			} else {
				progressBar.setVisibility(View.GONE);
			}
		}

		// Compares drawable references, so a changed locale icon replaces slot 0.
		if (sortIcons[0] != configuration.getSortIcon()) {
			sortIcons[0] = configuration.getSortIcon();
		}

		// Register the meta data for this search execution, so results can be
		// returned to this activity
		if (searchMetaData != null) {
			// Registers this execution so results are routed to this activity; onPause undoes this
			// with reset.
			ConfigHolder.getConfig().storeInstallId(this,
					searchMetaData.getExecutionUuid());
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// A highlight built in onActivityResult is started only once the window has focus again,
		// so it is visible when the list reappears.
		if (hasFocus && highlightAnimator != null && !highlightAnimator.isStarted()) {
			highlightAnimator.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Stops the bar and drops the spinner footer; onResume and refreshViews restore them when
		// needed.
		progressBar.stop();
		removeLoadingFooter();

		// Deregister itself for search results
		ConfigHolder.getConfig().reset();

		searchStore.saveIfDirty();

		favouriteManager.saveIfChanged(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// ExtrasWriter writes each value to both the starting intent and the out bundle, so a
		// recreation can read them back from either source in initState.
		Intent upStartingIntent = getIntent();
		ExtrasWriter state = new ExtrasWriter(new IntentWrapper(
				upStartingIntent), new BundleWrapper(outState));

		state.putExtra("ITINERARY_STATE_FILTER", resultsFilter);
		state.putExtra("STATE_IS_CONNECTION_ALIVE", connectionAlive);
		state.putExtra("STATE_SELECTED_LIST_ITEM", selectedItinerary);
		state.putExtra("STATE_PROGRESS_BAR_STARTED", progressBarStarted);

		state.putExtra("EXTRA_SEARCH_EXECUTION_METADATA", searchMetaData);

		// Kept so onServiceConnected can put the restored results back into the cache with the
		// same expiry. Before the service connects there is no execution yet.
		if (searchMetaData != null) {
			state.putExtra("ESTIMATED_SEARCH_EXPIRY_TIME",
					SearchResultStoreHolder.getStore().getTimestamp(
							searchMetaData.getExecutionUuid()));
		}

		// Clearing the new-search flag makes the next initState reuse the stored metadata instead
		// of starting over.
		NewSearchFlag.clear(state);

		// The window stack receives the intent with these extras.
		MultiWindowStack.getInstance().updateIntent(upStartingIntent);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Binding leads to onServiceAvailable once the service is ready.
		searchService.bind(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Stop listening for search updates
		if (searchEngine != null) {
			if (searchMetaData != null) {
				searchEngine.unbindListener(
						searchMetaData.getExecutionUuid(), this);
			}
		}

		searchService.unbind(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Release memory
		for (int i = 0; i < this.resultsList.getChildCount(); i++) {
			View view = this.resultsList.getChildAt(i);
			if (view instanceof SearchResultItem) {
				((SearchResultItem) view).clearImage();
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Only the menu key is tracked; every key still goes to the superclass.
		if (KeyEvent.KEYCODE_MENU == keyCode) {
			ActionBarEvents.trackMenuClick(userContext);
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		ActionBarEvents.trackBackClick(userContext);

		// Stop the search if it is in progress
		if (searchEngine != null && searchMetaData != null) {
			searchEngine.cancelSearch(searchMetaData
					.getExecutionUuid());
		}

		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put("ActivityName", "ItineraryResultsActivity");
		eventParams.put(
				"Orientation",
				(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? "Landscape"
						: "Not Landscape");
		AnalyticsEvents.trackEvent("HardwareBackPressed", eventParams);

		Intent result = new Intent();
		result.putExtra("EXTRA_RESULT_FILTER", search.getFilter());

		setResult(RESULT_OK, result);

		if (searchMetaData != null) {
			SearchResultStoreHolder.getStore().removeResults(
					searchMetaData.getExecutionUuid());
		}
		sessionManager.reset();

		super.onBackPressed();
	}

	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
		// The one-argument form passes a null bundle to the two-argument form.
		return onCreateDialog(id, null);
	}

	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id, Bundle args) {
		// Id 1056 builds the sort dialog and 1057 the prompt to switch to economy; other ids go to
		// the superclass.
		Dialog dialog = null;

		switch (id) {
		case 1056:
			final SortOptionsAdapter sortAdapter = new SortOptionsAdapter(
					this, this);

			// Arrival sort options are listed only for round trips, which shifts the row positions
			// of the later options.
			if (search.isRoundTrip()) {
				sortAdapter.addArrivalOptions();
			}

			android.app.AlertDialog.Builder orderByBuilder = new android.app.AlertDialog.Builder(
					this);
			orderByBuilder.setTitle(R.string.refineresults_orderBy);
			orderByBuilder.setNegativeButton(R.string.journey_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			// No row is checked at build time; onPrepareDialog checks the current order each time
			// the dialog is shown.
			orderByBuilder.setSingleChoiceItems(sortAdapter, -1,
					new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog,
								int which) {
							SortOption choice = (SortOption) sortAdapter
									.getItem(which);

							// A chosen row writes its sort type into the filter. The dialog
							// closes, the engine gets the filter, and the list is cleared and
							// reloaded.
							resultsFilter.getFilter().setOrderBy(choice.sortType);

							DayViewEventsRegister.trackSortClick(SortClickSource.Menu,
									choice.sortType);

							dialog.dismiss();
							saveFilterToSession();
							reloadResults(true, true);

							// The analytics event is picked from an array indexed by the sort
							// type.
							AnalyticsEvents
									.trackEvent(AnalyticsEvents.SORT_ORDER_EVENTS[choice.sortType]);
						}
					});

			dialog = orderByBuilder.create();
			break;

		case 1057:
			android.app.AlertDialog.Builder cabinClassBuilder = new android.app.AlertDialog.Builder(
					this);
			cabinClassBuilder
					.setTitle(R.string.searchresults_cabinClass_changeAlert_title)
					.setMessage(
							getString(R.string.searchresults_cabinClass_changeAlert_text))
					.setPositiveButton(
							getString(R.string.activity_itinerary_chartview_not_available_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public final void onClick(DialogInterface dialog,
										int id) {
									// Two economy searches are built: a flexible copy from
									// copyEconomySearch for the calendar, and a copy of the
									// current search that keeps its dates.
									Search searchCopy = copyEconomySearch();
									searchCopy
											.setCabinClass(CabinClass.Economy); // The copy above only removes flexibility

									// search field is also economy, but
									// keeps the user's flexibility info
									Search nonFlexibleSearch = new Search(
											search);
									nonFlexibleSearch
											.setCabinClass(CabinClass.Economy);

									Bundle extras = new Bundle();
									extras.putSerializable(
											"EXTRA_SEARCH_FROM_EXTERNAL_SOURCE",
											searchCopy);
									extras.putSerializable(
											"EXTRA_TIMELINE_SEARCH_NON_FLEXIBLE_DATES",
											nonFlexibleSearch);

									// Both searches are passed in one bundle to the window stack,
									// which opens the next screen.
									MultiWindowStack
											.getInstance().openWithBundle(ItineraryResultsActivity.this,
													extras);
								}
							})
					.setNegativeButton(
							getString(R.string.journey_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public final void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			dialog = cabinClassBuilder.create();
			break;

		default:
			dialog = super.onCreateDialog(id, args);
		}

		return dialog;
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onPrepareDialog(int id, Dialog dialog, Bundle bundle) {
		// On one-way searches the arrival rows are missing, so the order values after them move up
		// two rows. Example: order 5 checks row 3 and order 6 checks row 4.
		switch (id) {
		case 1056:
			((AlertDialog) dialog).getListView().setSelector(
					R.drawable.list_selector_background);
			int selection = resultsFilter.getFilter().getOrderBy();
			// Compensate for the missing arrival sorting options on one-way
			// searches
			selection = !search.isRoundTrip()
					&& (selection == 5 || selection == 6) ? selection - 2
					: selection;
			((AlertDialog) dialog).getListView().setItemChecked(selection, true);
			break;

		default:
			super.onPrepareDialog(id, dialog, bundle);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds share (order 4), the favourite toggle (order 3) and the calendar view (order 2).
		// Only the calendar item is shown as an action, and only on phones.
		super.onCreateOptionsMenu(menu);

		menu.add(0, R.id.menuitem_share, 4, R.string.journey_share)
				.setIcon(R.drawable.ic_menu_share).setShowAsActionFlags(0);

		// Add to favourites
		favouriteMenuItem = menu
				.add(0, R.id.menuitem_new_search, 3, getFavouriteLabel())
				.setIcon(getFavouriteIconRes())
				.setShowAsActionFlags(0)
				.setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {
							@Override
							public final boolean onMenuItemClick(MenuItem item) {
								// The favourite copy carries the filter from resultsFilter, or
								// none when that is null, so a favourite includes the current
								// filter state.
								Search searchCopy = new Search(search);

								if (resultsFilter.getFilter() == null) {
									searchCopy.resetFilter();
								} else {
									searchCopy.setFilter(resultsFilter
											.getFilter());
								}

								// Toggles membership: an existing favourite is removed and a new
								// one is added, with the matching toast text, and then the icon
								// and title are refreshed.
								int textId = R.string.favourite_removed;

								if (favouriteManager.contains(searchCopy)) {
									favouriteManager.removeSearch(searchCopy);
									AnalyticsEvents.trackEvent(
											"ResultsSearchSavedToFavourites");

									AnalyticsLogger.logEvent("DayView", "Favourite",
											searchCopy.getTo().getCode()
													+ "_"
													+ searchCopy.getFrom().getCode());
								} else {
									favouriteManager.add(searchCopy);
									textId = R.string.favourite_added;
									AnalyticsEvents.trackEvent(
											"ResultsSearchRemovedFromFavourites");
								}

								Toast.makeText(ItineraryResultsActivity.this,
										textId, Toast.LENGTH_SHORT).show();
								refreshFavouriteItem();
								return true;
							}
						});

		// View Calendar
		menu.add(0, R.string.timelinebrowse_title, 2,
						R.string.timelinebrowse_title)
				.setIcon(R.drawable.ic_chart_white)
				.setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {
							@Override
							public final boolean onMenuItemClick(MenuItem item) {
								AnalyticsEvents.trackEvent("ResultsScreenChartButtonPressed");
								AnalyticsLogger.logEvent("DayView", "BackToMonth",
										"Click");

								// Only economy searches can open the calendar; any other cabin
								// class first shows dialog 1057.
								if (search.getCabinClass() == CabinClass.Economy) {
									Search searchCopy = copyEconomySearch();

									// The calendar execution is started from the flexible copy
									// with no callback. The calendar receives the original search,
									// that execution's metadata and this intent for returning, and
									// this activity finishes.
									SearchEngine.SearchExecutionMetaData calendarMetaData = searchEngine
											.searchBrowse(searchCopy, null);

									Intent intent = new Intent(
											ItineraryResultsActivity.this,
											CalendarBrowseActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

									intent.putExtra(
											"EXTRA_SEARCH_PARAMETERS", search);

									intent.putExtra(
											"EXTRA_SEARCH_EXECUTION_METADATA",
											calendarMetaData);
									intent.putExtra(
											"EXTRA_BACK_TO_ITINERARIES",
											getIntent());

									MultiWindowStack
											.getInstance().addIntent(intent);
									startActivity(intent);

									finish();
								} else {
									showDialog(1057);
								}

								return true;
							}
						});

		if (DeviceSize.isTablet(this)) {
			// Phones always show the calendar action in the bar; tablets leave it to the default
			// placement.
			menu.findItem(R.string.timelinebrowse_title)
					.setShowAsActionFlags(0);
		} else {
			menu.findItem(R.string.timelinebrowse_title)
					.setShowAsActionFlags(
							MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		return true;
	}

	private String getFavouriteLabel() {
		return (favouriteManager.contains(search)) ? getString(R.string.favourite_remove_from_favourites)
				: getString(R.string.favourite_add_to_favourites);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menuitem_share:
			if (resultsFilter.hasSearchResult()) {

				ActionBarEvents
						.trackShareSelect(userContext, this);

				// Build generic share intent
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");

				String originName = new PlaceNameFormatter(this)
						.getPlaceName(search.getFrom());
				String destinationName = new PlaceNameFormatter(this)
						.getPlaceName(search.getTo());
				String shareSubject = String.format(getResources().getString(
						R.string.emailshare_journeyoptions), destinationName,
						originName);
				// The generic body holds the subject, a results line with the deep link tagged for
				// the email app, and a closing line.
				String body = String.format(
						"%s\n\n%s\n%s\n\n------------------------------------------------\n\n%s\n",
						shareSubject,
						getResources().getString(
								R.string.emailshare_flight_times_and_results),
						UtmLinkBuilder.build(resultsFilter.getSearchResult()
								.getMetadata().getDeepLinkUrl(), "email_app"),
						getResources().getString(
								R.string.emailshare_skyscannersaves));

				// Social follow links are added only outside the chineseBuild configuration, and
				// only when at least one of the two links is non-empty.
				if (!net.brasaro.android.api.AppConfiguration.chineseBuild) {
					String facebookPageUrl = SocialData.findLink(
							LocaleAwareFormatter.getCountryCode(),
							LocaleAwareFormatter.getLanguageCode()).getFacebookUrl();
					String twitterProfile = SocialData.findLink(
							LocaleAwareFormatter.getCountryCode(),
							LocaleAwareFormatter.getLanguageCode()).getTwitterUrl();

					if (!StringUtils.isEmpty(facebookPageUrl)
							|| !StringUtils.isEmpty(twitterProfile)) {
						body += String.format("\n%s\n", getResources()
								.getString(R.string.emailshare_followus));
						if (!StringUtils.isEmpty(facebookPageUrl)) {
							body += String.format("Facebook - %s\n",
									facebookPageUrl);
						}
						if (!StringUtils.isEmpty(twitterProfile)) {
							body += String.format("Twitter - %s\n",
									twitterProfile);
						}
					}
				}

				// A signup section is appended after another separator when the locale has a
				// signup link.
				String AirmailSignupLink = SocialData.findLink(
						LocaleAwareFormatter.getCountryCode(),
						LocaleAwareFormatter.getLanguageCode()).getAirmailSignupUrl();

				if (!StringUtils.isEmpty(AirmailSignupLink)) {
					body += String
							.format("\n------------------------------------------------\n\n%s %s\n%s\n",
									getResources().getString(
											R.string.emailshare_want),
									getResources().getString(
											R.string.emailshare_airmailsignup),
									AirmailSignupLink);
				}

				// One explicit send intent is built for each activity that can take plain text, so
				// each target can get its own text.
				List<ResolveInfo> targetedShareIntents = getPackageManager()
						.queryIntentActivities(shareIntent,
								PackageManager.MATCH_DEFAULT_ONLY);

				if (targetedShareIntents.size() > 0) {
					List<Intent> list = new ArrayList<Intent>();

					// Create specific intents for each specified share type
					for (ResolveInfo resInfo : targetedShareIntents) {
						String packageName = resInfo.activityInfo.packageName;
						Intent targetedShare = new Intent(Intent.ACTION_SEND);
						targetedShare.setType("text/plain");
						// Social targets get the deep link tagged with their own source name.
						// Under chineseBuild their intent carries only the type and package, email
						// gets the body through EmailShareContent, and any other app gets the
						// subject and body as they are.
						if (ShareTargets.isFacebook(packageName)) {

							if (!net.brasaro.android.api.AppConfiguration.chineseBuild) {
								// Facebook
								targetedShare.putExtra(Intent.EXTRA_SUBJECT,
										shareSubject);

								String url = UtmLinkBuilder.build(
										resultsFilter.getSearchResult().getMetadata().getDeepLinkUrl(),
										"facebook_app");
								targetedShare.putExtra(Intent.EXTRA_TEXT, url);
							}

						} else if (ShareTargets.isEmail(packageName)) {
							// Email
							EmailShareContent emailContent = new EmailShareContent(
									shareSubject, body);

							targetedShare.putExtra(Intent.EXTRA_SUBJECT,
									emailContent.getSubject());
							targetedShare.putExtra(Intent.EXTRA_TEXT,
									emailContent.getBody());

						} else if (ShareTargets.isTwitter(packageName)) {
							if (!net.brasaro.android.api.AppConfiguration.chineseBuild) {
								// Twitter
								String url = UtmLinkBuilder.build(
										resultsFilter.getSearchResult().getMetadata().getDeepLinkUrl(),
										"twitter_app");

								String twitterAndroidString = String.format(
										getResources()
												.getString(
														R.string.journey_share_twitter),
										originName, destinationName,
										"Android");
								targetedShare.putExtra(
										Intent.EXTRA_TEXT,
										String.format("%s %s",
												twitterAndroidString, url));
							}

						} else {
							// Generic setup
							targetedShare.putExtra(Intent.EXTRA_SUBJECT,
									shareSubject);
							targetedShare.putExtra(Intent.EXTRA_TEXT, body);
						}

						// Pinning the package makes each intent open only its own app inside the
						// custom chooser.
						targetedShare.setPackage(packageName);
						list.add(targetedShare);
					}

					// The presenter shows the targeted intents under the share title, with the
					// social package listed as preferred.
					CustomSharePresenter presenter = new CustomSharePresenter(
							getString(R.string.journey_sharevia));
					presenter.setIntents(list);

					presenter
							.addPreferredPackage(CustomSharePresenter.AppPackage.Facebook.packageName);
					presenter.share(this);
				}
			}
			// Breaking out of the switch makes the method report the share item as handled.
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public final void onSearchUpdate(ExtrasReader state) {
	}

	@Override
	public final void refreshSearch() {
		if (search != null) {
			search.resetFilter();
		}
	}

	@Override
	public final void onResultsRefresh() {
		updateCurrencyLabel();

		if (searchEngine != null && search != null) {
			// don't care for async response
			searchEngine.searchBrowse(search, this);
		}
	}

	final void refreshViews() {
		// Redraws the controls from the shared state and can be called at any time after
		// loadActivityViews. It handles the footer, the empty states, the favourite icon, button
		// enabling, the filter tick and the sort header selection and arrows.
		if (!connectionAlive) {
			progressBar.setVisibility(View.GONE);
		}

		if (isLoading()) {
			// Removing before adding keeps a single spinner footer when refreshViews runs more
			// than once during loading.
			resultsList.removeFooterView(loadingFooter);
			resultsList.addFooterView(loadingFooter);
		} else {
			removeLoadingFooter();
		}

		updateResultsState();
		refreshFavouriteItem();

		// Sorting, filtering and the column headers work only when results exist and the
		// connection is alive.
		boolean enable = resultsFilter.hasSearchResult()
				&& connectionAlive;

		sortButton.setEnabled(enable);
		filterButton.setEnabled(enable);

		if (resultsFilter.hasSearchResult()) {
			// An active filter shows a tick on a lit background; an inactive one shows no icon on
			// the off background.
			if (resultsFilter.isFilterActive()) {
				filterButton
						.setImageBackgroundDrawable(getResources()
								.getDrawable(
										R.drawable.btn_action_modifier_icon_background_on));
				filterButton.setImageDrawable(getResources().getDrawable(
						R.drawable.searchresults_sort_icon_tick));
			} else {
				filterButton
						.setImageBackgroundDrawable(getResources()
								.getDrawable(
										R.drawable.btn_action_modifier_icon_background_off));
				filterButton.setImageDrawable(null);
			}
		}

		airlineColumnHeader.setEnabled(enable);
		departureColumnHeader.setEnabled(enable);
		arrivalColumnHeader.setEnabled(enable);
		priceColumnHeader.setEnabled(enable);

		if (resultsFilter.hasSearchResult()) {
			int sortButtonIndex = resultsFilter
					.getFilter().getOrderBy();

			sortButton
					.setImageBackgroundDrawable(getResources()
							.getDrawable(
									R.drawable.btn_action_modifier_icon_background_on));
			sortButton.setImageDrawable(sortIcons[sortButtonIndex]);

			// Order 0 selects price, 1 or 2 departure, 3 or 4 arrival and 5 airline; order 6
			// selects no header but still has its own sort icon.
			arrivalColumnHeader.setSelected(sortButtonIndex == 3
					|| sortButtonIndex == 4);
			departureColumnHeader
					.setSelected(sortButtonIndex == 1
							|| sortButtonIndex == 2);
			airlineColumnHeader.setSelected(sortButtonIndex == 5);
			priceColumnHeader.setSelected(sortButtonIndex == 0);

			// Example: moving from order 1 to 2 turns departure state 1 into 2, so the arrow
			// rotates from 0 to 45 degrees over 500 ms; moving back reverses it.
			int state = 1;

			if (sortButtonIndex == 2) {
				state = 2;
			}

			// New animation rotation required?
			if (departureIconState != state) {
				ItineraryResultsActivity.animateArrow(departureIcon,
						departureIconState, state, true);
				departureIconState = state;
			}

			state = 3;

			if (sortButtonIndex == 4) {
				state = 4;
			}
			if (arrivalIconState != state) {
				ItineraryResultsActivity.animateArrow(arrivalIcon,
						arrivalIconState, state, true);
				arrivalIconState = state;
			}

		} else {
			sortButton.setImageDrawable(sortIcons[0]);
		}
	}

	private void updateResultsState() {
		// Picks one of the four empty states in priority order: connection error, hidden by
		// filters, still pending (none shown), wrong cabin class, and finally plain no results.
		// Then it handles the partial-results footer and the ad visibility.
		boolean showNotLoading = false;
		int hiddenCount = resultsFilter.getHiddenItinerariesCount();

		// Show the error message if there is no connection
		if (!connectionAlive) {
			showNoResults();
			emptyText.setText(R.string.search_error_title);
			showNotLoading = true;
		} else if (resultsFilter.hasSearchResult()
				&& resultsFilter.getFilteredCount() <= 0) {
			// No rows pass the filter but some were hidden, so the hidden-results layout replaces
			// the list and offers to clear the filters.
			if (hiddenCount > 0) {
				HiddenResultsView hs = (HiddenResultsView) hiddenResultsLayout
						.findViewById(R.id.itinerary_results_hidden_view);
				hs.setHiddenResultsCount(hiddenCount);
				resultsList.setEmptyView(hiddenResultsLayout);
				emptyView.setVisibility(View.GONE);
				hiddenResultsLayout.setVisibility(View.VISIBLE);
				noResultsCabinClassLayout.setVisibility(View.GONE);
				showNotLoading = true;

				if (resultsFilter.getFilteredCount() == 0) {
					AnalyticsEvents
							.trackEvent("ResultsHiddenByFiltersMessageVisible");
				}
			} else if (resultsFilter.getSearchResult().isPending()) {
				// While results are pending no empty state is shown, so the list stays blank
				// beneath the loading footer.
				hideEmptyStates();
				this.attachTouchListener();
			} else if (search.getCabinClass() != CabinClass.Economy) {
				// Non-economy searches with no results offer the other three cabin classes instead
				// of the plain message.
				resultsList.setEmptyView(noResultsCabinClassLayout);
				emptyView.setVisibility(View.GONE);
				hiddenResultsLayout.setVisibility(View.GONE);
				noResultsCabinClassLayout.setVisibility(View.VISIBLE);
				showNotLoading = true;

				// Offer the other cabin classes
				CabinClass currentCabinClass = search.getCabinClass();
				ArrayList<CabinClass> cabinClassList = new ArrayList<CabinClass>();
				cabinClassList.add(CabinClass.Economy);
				cabinClassList.add(CabinClass.PremiumEconomy);
				cabinClassList.add(CabinClass.Business);
				cabinClassList.add(CabinClass.First);
				// Removing the current class leaves three in a fixed order. Example: Business
				// leaves Economy, PremiumEconomy and First, which map to the economy button,
				// button 1 and button 2. Economy is never current here, so it always stays first.
				cabinClassList.remove(currentCabinClass);
				cabinClassButtons = new HashMap<Integer, Search.CabinClass>();
				cabinClassButtons.put(R.id.cabin_class_button_economy,
						cabinClassList.get(0));
				cabinClassButtons.put(R.id.cabin_class_button_1,
						cabinClassList.get(1));
				cabinClassButtons.put(R.id.cabin_class_button_2,
						cabinClassList.get(2));

				TextView title = (TextView) findViewById(R.id.no_results_for_this_cabin_class);
				CabinClass cabinClass = search.getCabinClass();

				Resources res = getResources();
				String s = cabinClass == CabinClass.First ? res
						.getString(R.string.searchresults_noresults_cabinclass_firstclass_title)
						: cabinClass == CabinClass.PremiumEconomy ? res
								.getString(R.string.searchresults_noresults_cabinclass_premiumeconomy_title)
								: cabinClass == CabinClass.Business ? res
										.getString(R.string.searchresults_noresults_cabinclass_business_title)
										: cabinClass == CabinClass.Economy ? res
												.getString(R.string.searchresults_noresults_cabinclass_economy_title)
												: "";

				title.setText(s);

				AutoResizeTextButton three1 = (AutoResizeTextButton) findViewById(R.id.cabin_class_button_economy);
				AutoResizeTextButton three2 = (AutoResizeTextButton) findViewById(R.id.cabin_class_button_1);
				AutoResizeTextButton three3 = (AutoResizeTextButton) findViewById(R.id.cabin_class_button_2);
				TextSizeSynchronizer.of(three1, three2, three3);
				// Only buttons 1 and 2 get their text set; the first button always maps to
				// Economy, as noted above.
				three2.setText(getString(cabinClassList.get(1).getStringId()));
				three3.setText(getString(cabinClassList.get(2).getStringId()));
			} else {
				// Results exist, nothing is hidden or pending and the cabin class is economy, so
				// the plain no-results message is shown.
				showNoResults();
				showNotLoading = true;
				AnalyticsEvents.trackEvent("ResultsNoResultsMessageVisible");
			}
		} else {
			hideEmptyStates();
			this.attachTouchListener();
		}

		// Once results are final, the hidden-results footer is removed and then re-added only when
		// some rows are visible and some are hidden. This avoids duplicates and leaves it off a
		// fully empty list.
		if (resultsFilter.hasSearchResult() && !isResultsPending()) {
			// Show remove filters view at bottom of listview if any hidden
			// results
			resultsList.removeFooterView(hiddenResultsView);

			if (resultsFilter.getFilteredCount() > 0
					&& resultsFilter.getHiddenItinerariesCount() > 0) {
				hiddenResultsView.setHiddenResultsCount(resultsFilter.getHiddenItinerariesCount());
				resultsList.addFooterView(hiddenResultsView);
			}
		}

		// Ads appear only when one of the empty or error states has set the flag.
		adController.setAdVisible(showNotLoading);
	}

	private boolean isResultsPending() {
		// Expects a search result to exist; each caller checks hasSearchResult first or relies on
		// short-circuit evaluation.
		return resultsFilter.getSearchResult().isPending();
	}

	private void showNoResults() {
		resultsList.setEmptyView(emptyView);
		emptyView.setVisibility(View.VISIBLE);
		hiddenResultsLayout.setVisibility(View.GONE);
		noResultsCabinClassLayout.setVisibility(View.GONE);
	}

	private void hideEmptyStates() {
		resultsList.setEmptyView(null);
		emptyView.setVisibility(View.GONE);
		hiddenResultsLayout.setVisibility(View.GONE);
		noResultsCabinClassLayout.setVisibility(View.GONE);
	}

	public void onClickSetCabinClass(View view) {
		// Changes the cabin class of the current search in place and starts a new execution for
		// it. It then opens a new instance with the same stack index, updates the stack entry and
		// finishes this one.
		CabinClass currentCabinClass = search.getCabinClass();

		// Each button maps to one of the cabin classes other than the
		// current one
		CabinClass newCabinClass = cabinClassButtons.get(view.getId());

		AnalyticsLogger.logEvent("DayView", "CabinClassSwitch",
				currentCabinClass.googleAnalyticsEventLabel
						+ "_"
						+ newCabinClass.googleAnalyticsEventLabel);

		search.setCabinClass(newCabinClass);

		Intent myIntent = new Intent(this, ItineraryResultsActivity.class);

		myIntent.putExtra("EXTRA_SEARCH_PARAMETERS", search);

		myIntent.putExtra("EXTRA_SEARCH_EXECUTION_METADATA",
				searchEngine.searchBrowse(search, null));

		myIntent.putExtra(
				"ACTIVITY_INTENTS_INDEX",
				getIntent().getIntExtra("ACTIVITY_INTENTS_INDEX", -1));

		MultiWindowStack.getInstance().updateIntent(myIntent);
		this.startActivity(myIntent);

		finish();

	}

	private void removeLoadingFooter() {
		resultsList.removeFooterView(loadingFooter);
	}

	private static void animateArrow(ImageView iv, int from, int to,
			boolean withAnimation) {
		float fromDegrees = getArrowRotation(from);
		float toDegrees = getArrowRotation(to);
		int duration = withAnimation ? 500 : 0;

		RotateAnimation ra = new RotateAnimation(fromDegrees, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		ra.setFillAfter(true);
		ra.setDuration(duration);
		iv.startAnimation(ra);
	}

	@Override
	public final void refresh() {
		if (progressBar.getVisibility() == View.VISIBLE) {
			progressBar.setVisibility(View.GONE);
			progressBar.stop();
		}
	}

	public void onClickDepartureColumn(View v) {
		// Toggles between orders 1 and 2: from 1 it becomes 2, and from any other order, such as
		// price 0, it becomes 1.
		int sortMethod = resultsFilter.getFilter()
				.getOrderBy() == 1 ? 2 : 1;
		resultsFilter.getFilter().setOrderBy(sortMethod);

		DayViewEventsRegister.trackSortClick(SortClickSource.Header, sortMethod);

		saveFilterToSession();
		reloadResults(true, true);
	}

	public void onClickArrivalColumn(View v) {
		// Toggles between orders 3 and 4 in the same way as the departure column.
		int sortMethod = resultsFilter.getFilter()
				.getOrderBy() == 3 ? 4 : 3;
		resultsFilter.getFilter().setOrderBy(sortMethod);

		DayViewEventsRegister.trackSortClick(SortClickSource.Header, sortMethod);

		saveFilterToSession();
		reloadResults(true, true);
	}

	public void onClickAirlineColumn(View v) {
		// Tapping the already active airline sort just reloads and clears the list, without
		// tracking or sending the filter to the engine.
		if (resultsFilter.getFilter().getOrderBy() == 5) {
			reloadResults(true, true);
		} else {
			int newSorting = 5;
			DayViewEventsRegister.trackSortClick(SortClickSource.Header, newSorting);

			resultsFilter.getFilter().setOrderBy(newSorting);
			saveFilterToSession();
			reloadResults(true, true);
		}
	}

	public void onClickPriceColumn(View v) {
		// Same pattern as the airline column, for price order 0.
		if (resultsFilter.getFilter().getOrderBy() == 0) {
			reloadResults(true, true);
		} else {
			int newSort = 0;
			DayViewEventsRegister.trackSortClick(SortClickSource.Header, newSort);

			resultsFilter.getFilter().setOrderBy(newSort);
			saveFilterToSession();
			reloadResults(true, true);
		}
	}

	public void onClickFilterButton(View v) {
		// The button stays unclickable until onActivityResult or onResume turns it back on, so a
		// double tap cannot open two filter screens.
		v.setClickable(false);
		if (isSearchComplete()) {
			AnalyticsEvents.trackEvent("Refine");
		} else {
			AnalyticsEvents.trackEvent("RefineBeforeResultsComplete");
		}
		Intent intent = new Intent(ItineraryResultsActivity.this,
				TabbedFilterActivity.class);
		// Result data and the carrier image URL are passed only when results exist; the minimum
		// duration falls back to 0 otherwise.
		if (resultsFilter.hasSearchResult()) {
			intent.putExtra("EXTRA_FILTER", resultsFilter.getFilter());
			intent.putExtra("EXTRA_SEARCH_RESULT", resultsFilter.getSearchResult());
			intent.putExtra("EXTRA_CARRIER_IMAGE_BASE_URL", resultsFilter
					.getSearchResult().getMetadata().getCarrierImageBaseUrl());
		}
		intent.putExtra("EXTRA_SEARCH", search);
		intent.putExtra("EXTRA_SEARCH_EXECUTION_METADATA", searchMetaData);

		int minDuration = resultsFilter.hasSearchResult() ? resultsFilter
				.getSearchResult().getFilterStats().getMinDuration() : 0;
		intent.putExtra("EXTRA_SEARCH_MIN_DURATION", minDuration);

		// Request code 0 is handled as the filter result in onActivityResult.
		startActivityForResult(intent, 0);
	}

	@SuppressWarnings("deprecation")
	public void onClickSortButton(View v) {
		if (this.isSearchComplete()) {
			AnalyticsEvents.trackEvent("Refine");
		} else {
			AnalyticsEvents.trackEvent("RefineBeforeResultsComplete");
		}

		// Dialog 1056 is the sort dialog; onPrepareDialog checks the current order before it is
		// shown.
		showDialog(1056);
	}

	public void onClickClearFilters(View v) {
		// Resets both the live filter and the search's filter, re-saves the favourite, updates the
		// engine and reloads without clearing the list.
		resultsFilter.getFilter().reset();

		search.resetFilter();

		favouriteManager.reinsert(search);

		saveFilterToSession();
		reloadResults(false, true);
	}

	@Override
	public final void onServiceAvailable(SearchEngineProvider service) {
		searchEngine = service.getSearchEngine();

		boolean shouldStartNewSearch = true;

		// An existing execution is reused when it is already complete or the engine still accepts
		// a callback for it. Because of short-circuiting, bindListener is not called for a
		// complete search.
		if (searchMetaData != null
				&& (isSearchComplete()
						|| searchEngine.bindListener(searchMetaData.getExecutionUuid(), this))) {
			// Register the existing results with the search results cache
			if (!searchEngine.isExecuting(searchMetaData.getExecutionUuid())) {
				SearchResultStoreHolder.getStore().saveSearchAt(
						searchMetaData.getExecutionUuid(), search, searchExpiryTime);
				ConfigHolder.getConfig().storeInstallId(this,
						searchMetaData.getExecutionUuid());
			}
			shouldStartNewSearch = false;
		}

		if (shouldStartNewSearch) {
			// Start a search and register a callback for the results
			searchMetaData = searchEngine.searchBrowse(search, this);
		}
	}

	@Override
	public final void onError(final ServerRequestException ex) {

		// Show the error on the UI thread
		runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				resultsAdapter.stopLoading();
				progressBar.startExit();
				// Marking the connection dead makes refreshViews disable the controls and
				// updateResultsState show the error text.
				connectionAlive = false;
				refreshViews();
				errorReporter.showError(ex.getReason());
			}
		});
	}

	@Override
	public final void onSearchResult(SearchResult result,
			final SearchEngine.SearchExecutionMetaData metaData) {

		progressBar.setCarriers(result.getMetadata().getAirlines());

		resultsAdapter
				.setCarrierImageBaseUrl(result.getMetadata().getCarrierImageBaseUrl());
		resultsFilter
				.setSearchResult(((ItinerariesSearchResult) result));

		ItinerariesSearchResult itinerariesSearchResult = ((ItinerariesSearchResult) result);
		Filter filter = resultsFilter.getFilter();
		DurationFilterValidator itineraryDurationValidator = new DurationFilterValidator(
				itinerariesSearchResult.getFilterStats(), filter);

		if (itineraryDurationValidator.needsReset()) {
			// A duration of -1 clears the duration limit; the cleared filter goes to
			// resultsFilter, the search and the intent, and the user is told with a toast.
			filter.setDuration(-1);

			resultsFilter.setFilter(filter);

			search.setFilter(filter);
			saveSearchToIntent(search);

			AnalyticsEvents.trackEvent("FilterOptionsHaveChanged");

			// show Toast
			runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					Toast.makeText(ItineraryResultsActivity.this,
							R.string.refineresults_duration_filter_reset,
							Toast.LENGTH_LONG).show();
				}
			});
		}

		// When an animator exists, the reload is left to its onFinished callback.
		if (highlightAnimator == null) {
			reloadResults(false, false);
		} else {
			// Can't update while highlighting
			highlightPending = true;
		}

		final UUID uuid = metaData.getExecutionUuid();
		// Once results are final the progress bar exits and the execution is registered for this
		// activity.
		if (isSearchComplete()) {
			runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					progressBar.startExit();
					ConfigHolder.getConfig().storeInstallId(ItineraryResultsActivity.this,
							uuid);
				}
			});
		}
	}

	@Override
	public final boolean accepts(Class type) {
		// Only itinerary results are delivered to this callback.
		return type == ItinerariesSearchResult.class;
	}

	private void reloadResults(final boolean clearList, final boolean force) {
		// Always posts to the UI thread. The force flag goes to the task's constructor and
		// clearList is passed as the execute argument.
		runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				new ReloadResultsTask(
						ItineraryResultsActivity.this, force)
						.execute(clearList);
			}
		});
	}

	/**
	 * Convenience method reporting if search results are loading
	 */
	private boolean isLoading() {
		// False after a connection error; otherwise true while no result has arrived or the result
		// is still pending.
		return connectionAlive && (!resultsFilter.hasSearchResult() || isResultsPending());
	}

	final Itinerary getItineraryAt(int position) {
		// Reads through the list's own adapter, which wraps footer rows too, so positions from
		// list click callbacks can be used directly.
		return (Itinerary) resultsList.getAdapter().getItem(position);
	}

	/**
	 * True when results exist and are no longer pending
	 */
	final boolean isSearchComplete() {
		// Checks hasSearchResult first, so isResultsPending is never reached without a result.
		return resultsFilter.hasSearchResult() && !isResultsPending();
	}

	final void saveFilterToSession() {
		// Does nothing until the engine is bound and an execution exists; the filter then stays
		// only in resultsFilter and the saved state.
		if (searchEngine != null && searchMetaData != null) {
			searchEngine.applyFilter(searchMetaData.getExecutionUuid(),
					resultsFilter.getFilter());
		}
	}

	private static int getArrowRotation(int state) {
		// States 2 and 4 map to 45 and -45 degrees; every other state, including 1 and 3, maps to
		// 0.
		int degrees = 0;

		switch (state) {
		case 2:
			degrees = 45;
			break;
		case 4:
			degrees = -45;
			break;
		default:
			break;
		}
		return degrees;
	}
}
