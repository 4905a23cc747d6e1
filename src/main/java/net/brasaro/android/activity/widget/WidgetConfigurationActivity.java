/*
 * Configures the flight search behind a home-screen widget and shows a live preview of up to three
 * results. initialize picks the search from saved state, an existing widget's extras, the launch
 * intent, the last recent search or a search to the current place. Pickers started with
 * startActivityForResult edit it through onActivityResult, after which updateFields redraws the
 * fields and restarts the preview. Preview searches need the search engine that arrives through
 * onServiceAvailable once onStart binds the service; their results land in searchResult and are
 * handed to PreviewResultsTask. The filter field holds results the user hid and is dropped
 * whenever the parameters change, and saving passes search, filter and location tracking to
 * SkyscannerService and returns the widget id with RESULT_OK.
 */
package net.brasaro.android.activity.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.solvito.android.sqlite3database.Sqlite3DatabaseAndroidConfiguration;
import com.solvito.android.ui.AutoResizeTextView;
import com.solvito.android.ui.PositionState;
import com.solvito.android.ui.RateAppDialog;
import com.solvito.android.ui.TextSizeSynchronizer;
import com.solvito.android.ui.TruncatableTextView;
import com.solvito.util.Logger;
import com.solvito.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.brasaro.android.AppSettings;
import net.brasaro.android.FavouriteSearches;
import net.brasaro.android.R;
import net.brasaro.android.RecentSearches;
import net.brasaro.android.RecentSearchManager;
import net.brasaro.android.activity.CalendarBrowseActivity;
import net.brasaro.android.activity.ClassSelectorActivity;
import net.brasaro.android.activity.DestinationBrowseActivity;
import net.brasaro.android.activity.ItineraryResultsActivity;
import net.brasaro.android.activity.PassengerPickerActivity;
import net.brasaro.android.activity.SkyscannerFragmentActivity;
import net.brasaro.android.analytics.SearchEvents;
import net.brasaro.android.analytics.UserContext;
import net.brasaro.android.analytics.AnalyticsLogger;
import net.brasaro.android.api.AnalyticsEvents;
import net.brasaro.android.api.AppConfiguration;
import net.brasaro.android.api.SearchCallback;
import net.brasaro.android.api.SearchEngine;
import net.brasaro.android.api.SearchEngine.SearchExecutionMetaData;
import net.brasaro.android.api.exception.ServerRequestException;
import net.brasaro.android.api.filters.AbstractResultItemFilter;
import net.brasaro.android.api.model.Passengers;
import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.Search.CabinClass;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;
import net.brasaro.android.api.searchresults.SearchResult;
import net.brasaro.android.api.socialskyscanner.RemoteSearch;
import net.brasaro.android.service.SearchEngineProvider;
import net.brasaro.android.service.SearchServiceConnection;
import net.brasaro.android.service.SkyscannerService;
import net.brasaro.android.ui.PassengersSummary;
import net.brasaro.android.ui.SearchParametersCell;
import net.brasaro.android.ui.SearchParametersCell.OnCellActionListener;
import net.brasaro.android.ui.dialog.DatabasePreparingDialog;
import net.brasaro.android.widget.ResultItemView;

import unnamed.ActivityTrackingTask;
import unnamed.DeviceCapabilities;
import unnamed.DisplayUtils;
import unnamed.LocationUpdater;
import unnamed.ParserFactory;
import unnamed.Predicate;
import unnamed.PageTracker;
import unnamed.PlaceUrls;
import unnamed.SkyDateUtils;
import unnamed.StorageUtils;
import unnamed.BackgroundAnimator;

public class WidgetConfigurationActivity extends SkyscannerFragmentActivity implements LocationListener, SearchServiceConnection.ServiceListener {

    private static String logTag = Logger.buildTag("FlightSearch", WidgetConfigurationActivity.class);
    /**
     * Static, so it is shared by every instance of the activity; while true, both initialize and
     * onResume start DatabaseInstallTask through runWidgetUpdateTask, and initialize skips the
     * database storage checks.
     */
    static boolean loadPending = false;
    
	// widget  update intent variables
	private int widgetId = 0;
	/**
	 * The search being edited; package-private because PreviewSlotClickListener reads it, and it
	 * is replaced as a whole by initialize, onStart and populateSearchParameters.
	 */
	Search search;
	/**
	 * Results the user has hidden from the preview, or null when none are hidden.
	 * PreviewSlotClickListener creates it on the first hide, and it is set back to null whenever
	 * the search parameters change, since its exclusions only fit one set of results. It is saved
	 * in instance state and sent to the widget service on save.
	 */
	AbstractResultItemFilter filter;
	/**
	 * True when the origin should follow the device location; set from the origin picker's result,
	 * cleared by a swap, saved with the widget, and it makes setAirportText show the origin with
	 * the nearest-place label.
	 */
	private boolean locationTracking = false;
	/**
	 * True when the launch intent carried an existing widget's search; it chooses the save rather
	 * than create button label and the edited rather than created analytics event.
	 */
	private boolean updatingExistingWidget = false;

	// search variables
	private RecentSearchManager recentSearchStore;
	/**
	 * Latest preview result, written from the search callback only when it belongs to the
	 * execution currently tracked.
	 */
	SearchResult searchResult;
	SearchEngine searchEngine;
	/**
	 * Handle of the preview search in flight, or null; released before a new preview starts, in
	 * onStop and when saving the widget.
	 */
	SearchEngine.SearchExecutionMetaData executionMetadata;

	/**
	 * Id of a date cell whose value adjustFlexibleDates changed, or -1 for none;
	 * onWindowFocusChanged plays a flip animation on it once and resets it.
	 */
	private int pendingDateCellId = -1;
	/**
	 * Created along with the activity on the main thread, so runnables posted here with a delay
	 * run on the UI thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Locale seen when the activity was built; onResume restarts the activity when the app locale
	 * no longer matches it.
	 */
	private Locale locale = AppSettings.getLocale();

	/**
	 * True while one of the database storage dialogs is up; kept across recreation so initialize
	 * does not show a second one, and onStart logs an event while it is set.
	 */
	private boolean displayingNoSpaceDialog = false;
	
	// settings and state
	private AppSettings appConfig;
	/**
	 * Search handed over through the launch intent by another source; applied in onStart and
	 * processed once in onServiceAvailable, which then clears it.
	 */
	private Search externalSearch = null;
	private boolean externalSearchHasErrors = false;
	/**
	 * Set when an edit switched the cabin class to Economy; updateFields shows a toast and flashes
	 * the passengers cells once, then clears it.
	 */
	private boolean cabinClassAutoUpdate = false;

	/**
	 * Only ever holds the database install task, which onPause cancels; preview tasks started by
	 * loadPreviewResults are not stored here.
	 */
	private AsyncTask<Void, Void, Boolean> currentTask;

	// views
	private View fromAirportCell;
	View toAirportCell;
	private PassengersSummary passengersSummary;
	private ImageButton swapButton;
	private CheckBox returnToggle;
	ScrollView scrollView;
	private LinearLayout recentSearchesLayout;
	View destinationsCells;
	private TextView cabinClassText;
	View datesCells;
	View passengersCells;
	ProgressBar previewProgressBar;
	/**
	 * Three result slots sharing one frame, indexed 0 to 2; these indices are what
	 * PreviewSlotClickListener compares against when hiding a result.
	 */
	List<ResultItemView> previewResults;
	TextView alertTextA;
	TextView alertTextB;
	TextView alertTextC;
	Button resetButton;
	private CheckBox directFlightsCheckBox;
	private TextView priceAdvice;

	/**
	 * Analytics context sent with events; initialize switches it to Widget, so Home is only seen
	 * before that point.
	 */
	UserContext userContext = UserContext.Home;

	private ImageView cloudsTile;

	/**
	 * Set when an external search opens a results screen, and kept across recreation.
	 */
	private boolean refreshAdvert = false;
	
	private final OnCellActionListener favouriteSearchListener = new WidgetSearchSelectListener(this);
	private final OnCellActionListener recentSearchListener = new WidgetRecentSearchListener(this);
	/**
	 * Bound in onStart and unbound in onStop; its onServiceAvailable callback supplies
	 * searchEngine.
	 */
	private SearchServiceConnection serviceBinder;

	/**
	 * Restores or builds the activity's state before the views exist. The search is chosen in
	 * layers: the intent's search parameters, else the last recent search, else a search to the
	 * current place; saved state then replaces it on recreation, or an existing widget's search
	 * does on first launch. When the database is not installed and no storage dialog is pending,
	 * dialog 3128 is shown if internal storage is not yet allowed and free internal bytes exceed
	 * the required space, otherwise 3127.
	 */
	@Override
	protected final void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);

		// Read first because the storage dialog decision below depends on displayingNoSpaceDialog.
		if (savedInstanceState != null) {
			displayingNoSpaceDialog = savedInstanceState.getBoolean("STATE_DISPLAYING_NO_SPACE_DIALOG", false);
			refreshAdvert = savedInstanceState.getBoolean("STATE_REFRESH_ADVERT", false);
		}

		appConfig = AppSettings.getRefreshedInstance();

		// A pending load takes priority, so the storage checks are skipped while it runs.
		if (loadPending) {
			runWidgetUpdateTask();
		} else if (!displayingNoSpaceDialog) {
			Sqlite3DatabaseAndroidConfiguration config = (Sqlite3DatabaseAndroidConfiguration)Sqlite3DatabaseAndroidConfiguration.getInstance();
			if (!config.isInstalled()) {			
				long storage = StorageUtils.getInternalAvailableBytes();
				if (!config.isAllowInternalStorage() && storage > Sqlite3DatabaseAndroidConfiguration.getRequiredSpace()) {
					showDialog(3128);
				} else {
					showDialog(3127);
				}
			}
		}

		recentSearchStore = RecentSearches.getStore();

		Search searchParams = (Search) getIntent().getSerializableExtra("EXTRA_SEARCH_PARAMETERS");
		if (searchParams == null) {
			searchParams = recentSearchStore.getLastSearch();
		}
		if (searchParams == null) {
			searchParams = Search.createToCurrentPlace();
		}
		search = searchParams;

		Bundle bundle = getIntent().getExtras();
		// External search extras are read only on a fresh start, so recreation does not apply the
		// external search a second time.
		if (savedInstanceState == null && bundle != null) {
			externalSearch = (Search) bundle.getSerializable("EXTRA_SEARCH_FROM_EXTERNAL_SOURCE");
			externalSearchHasErrors = bundle.getBoolean("EXTRA_SEARCH_HAS_ERRORS", false);
		}
		
		serviceBinder = new SearchServiceConnection(this);
		
		if (savedInstanceState != null) {
			widgetId = savedInstanceState.getInt("STATE_WIDGET_ID", 0);
			// The saved search overrides the one chosen above; the saved filter may be null when
			// nothing was hidden.
			search = (Search) savedInstanceState.getSerializable("STATE_WIDGET_SEARCH");
			filter = (AbstractResultItemFilter) savedInstanceState.getSerializable("STATE_WIDGET_FILTER");
			locationTracking = savedInstanceState.getBoolean("STATE_WIDGET_LOCATION_TRACKING");
			updatingExistingWidget = savedInstanceState.getBoolean("STATE_UPDATING_EXISTING_WIDGET");
		} else {
			Intent intent = getIntent();
			// A launch without a widget id leaves INVALID_APPWIDGET_ID, which is still what gets
			// returned on save.
			widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			Search existingSearch = (Search) intent.getSerializableExtra("EXTRA_APP_WIDGET_SEARCH");
			if (existingSearch != null) {
				this.search = existingSearch;
				// The widget's own search filter is reset, while the hidden-result filter travels
				// separately in its own extra.
				search.resetFilter();
				filter = (AbstractResultItemFilter) intent.getSerializableExtra("EXTRA_APP_WIDGET_FILTER");
				locationTracking = intent.getBooleanExtra("EXTRA_APP_WIDGET_LOCATION_TRACKING", false);
				updatingExistingWidget = true;
				AnalyticsEvents.track(AnalyticsEvents.WIDGET_EDIT_PRESSED, AnalyticsEvents.searchParams(search));
			}
		}

		userContext = UserContext.Widget;

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("STATE_DISPLAYING_NO_SPACE_DIALOG", displayingNoSpaceDialog);
		outState.putBoolean("STATE_REFRESH_ADVERT", refreshAdvert);
		outState.putInt("STATE_WIDGET_ID", widgetId);
		outState.putSerializable("STATE_WIDGET_SEARCH", search);
		outState.putSerializable("STATE_WIDGET_FILTER", filter);
		outState.putBoolean("STATE_UPDATING_EXISTING_WIDGET", updatingExistingWidget);
		outState.putBoolean("STATE_WIDGET_LOCATION_TRACKING", locationTracking);
	}

	@Override
	protected final void loadActivityViews() {

		setContentView(R.layout.activity_widget_config);
		super.loadActivityViews();

		passengersSummary = (PassengersSummary) findViewById(R.id.search_passengers_summary);
		swapButton = (ImageButton) findViewById(R.id.search_button_swap);
		scrollView = (ScrollView) findViewById(R.id.search_scroll_view);
		destinationsCells = findViewById(R.id.search_destinations_cells);
		datesCells = findViewById(R.id.search_dates_cells);
		passengersCells = findViewById(R.id.search_passengers_cells);
		recentSearchesLayout = (LinearLayout) findViewById(R.id.search_recent_searches);
		fromAirportCell = findViewById(R.id.search_from_airport_cell);
		toAirportCell = findViewById(R.id.search_to_airport_cell);

		// The decorative clouds tile is shown only on devices reported as high-end.
		if(DeviceCapabilities.getInstance().isHighEnd()) {
			cloudsTile = (ImageView) findViewById(R.id.widget_clouds_tile);
			cloudsTile.setVisibility(View.VISIBLE);
		}

		// On wide tablet screens the depart and return labels, and the two date texts, are kept at
		// matching auto-resized sizes.
		if(DisplayUtils.isWideScreen(this) && DisplayUtils.isTablet(this)) {
			final AutoResizeTextView departLabel = (AutoResizeTextView) findViewById(R.id.search_depart_date_label);
			final AutoResizeTextView returnLabel = (AutoResizeTextView) findViewById(R.id.search_return_date_label);
			TextSizeSynchronizer.of(departLabel, returnLabel);

			final AutoResizeTextView departDateText = (AutoResizeTextView) findViewById(R.id.search_depart_date);
			final AutoResizeTextView returnDateText = (AutoResizeTextView) findViewById(R.id.search_return_date);
			TextSizeSynchronizer.of(departDateText, returnDateText);
		}

		returnToggle = (CheckBox)findViewById(R.id.search_return_toggle);
		directFlightsCheckBox = (CheckBox)findViewById(R.id.search_direct_flights_only);
		cabinClassText = (TextView)findViewById(R.id.search_cabin_class_choice);

		directFlightsCheckBox.setChecked(search.isDirectFlightsOnly());
		// Changing direct-only changes which results exist, so hidden results are dropped and a
		// fresh preview search runs. The listener also fires when updateFields calls setChecked
		// with a value different from the box's current state.
		directFlightsCheckBox.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (search != null) {
							search.setDirectFlightsOnly(isChecked);
							SearchEvents.trackDirectOnlyToggle(isChecked, userContext);
						}
						filter = null;
						updatePreview(true);
					}
				});

		refreshRecentSearches();

		// hide components we don't need
		findViewById(R.id.search_passengers_cells).setVisibility(View.GONE);
		View searchButton = findViewById(R.id.search_button);
		if (searchButton != null) searchButton.setVisibility(View.GONE);

		// show components we do need
		findViewById(R.id.widget_configuration_interface).setVisibility(View.VISIBLE);	
		previewProgressBar = (ProgressBar) findViewById(R.id.widget_results_preview_progress_bar);
		FrameLayout layout = (FrameLayout) findViewById(R.id.widget_results_frame);
		previewResults = new ArrayList<ResultItemView>(3);
		for (int i = 0; i < 3; i++) {
			previewResults.add(new ResultItemView(i, layout));
		}
		alertTextA = (TextView) findViewById(R.id.widget_alert_a);
		alertTextB = (TextView) findViewById(R.id.widget_alert_b);
		alertTextC = (TextView) findViewById(R.id.widget_alert_c);
		resetButton = (Button) findViewById(R.id.widget_preview_reset_button);
		priceAdvice = (TextView) findViewById(R.id.widget_preview_price_advice);
		TextView updateWidgetButton = (TextView) findViewById(R.id.update_widget_button);
		if (updatingExistingWidget) {
			updateWidgetButton.setText(R.string.widget_settings_save);
		} else {
			updateWidgetButton.setText(R.string.widget_settings_create);
		}

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);

		final boolean isDeviceTablet = DisplayUtils.isTablet(this);
		// Tablets below API level 12 and extra-large screens that are not tablets get fixed text
		// sizes for the alert and result labels below.
		final boolean oldTablet = isDeviceTablet && (Build.VERSION.SDK_INT < 12);
		final boolean phoneXLarge = DisplayUtils.isExtraLarge(this) && !isDeviceTablet;
		final boolean textSizeChange = oldTablet || phoneXLarge;

		if (textSizeChange) {
			// setTextSize(float) takes scaled pixels, so these sizes still follow the user's font
			// scale.
			setTextSizeOfView(R.id.widget_alert_b, 14);
			setTextSizeOfView(R.id.widget_result_label_a, 18);
			setTextSizeOfView(R.id.widget_result_label_b, 18);
			setTextSizeOfView(R.id.widget_result_label_c, 18);
			setTextSizeOfView(R.id.widget_result_sublabel_a, 12);
			setTextSizeOfView(R.id.widget_result_sublabel_b, 12);
			setTextSizeOfView(R.id.widget_result_sublabel_c, 12);
			setTextSizeOfView(R.id.widget_result_price_a, 18);
			setTextSizeOfView(R.id.widget_result_price_b, 18);
			setTextSizeOfView(R.id.widget_result_price_c, 18);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers page tracking for the widget page with the state listener; it is added before
		// super.onCreate runs.
		getStateListener().onComplete(new ActivityTrackingTask(this) {
			@Override
			public void onExecute() {
				super.onExecute();
				// Pagetracking
				PageTracker.getInstance().trackPage("/widget/");
			}
		});
		super.onCreate(savedInstanceState);
	}



	/**
	 * Sets the size in scaled pixels; the view id must exist in the layout, as there is no null
	 * check.
	 */
	private void setTextSizeOfView(int viewId, float textSize) {
		TextView textView = (TextView) findViewById(viewId);
		textView.setTextSize(textSize);
	}

	@Override
	public void onStart() {

		boolean directOnly = search != null && search.isDirectFlightsOnly();
		
		serviceBinder.bind(this);

		if (displayingNoSpaceDialog) {
			AnalyticsEvents.trackEvent("NoValidDatabase");
		}

		// Launch stats are updated and the rate prompt, dialog 3125, considered only on supported
		// marketplaces.
		if (AppConfiguration.isSupportedMarketplace()) {
			RateAppDialog.updateLaunchStats(this);
			PositionState position = new PositionState();
			position.reset();
			position.endX = 5;
			position.startX = 1;
			if (RateAppDialog.shouldShowPrompt(this, position)) {
				showDialog(3125);
			}
		}

		if (externalSearch != null) {
			search = externalSearch;
		} else {
			// always refresh search parameters from recent searches (if any)
			Search lastSearch = recentSearchStore.getLastSearch();
			if (search == null && lastSearch != null) {
				// Copied so edits on this screen do not alter the stored recent search.
				search = new Search(lastSearch);
			} else if (search == null) {
				search = Search.createToCurrentPlace();
			} else {
				search.refreshPlaces();
			}
		}
		
		super.onStart();

		
		search.setDirectFlightsOnly(directOnly);
	}

	@Override
	public void onPause() {
		super.onPause();

		if (currentTask != null) {
			currentTask.cancel(false);
			currentTask = null;
		}

		getDialogLifecycle().onDismiss(DatabasePreparingDialog.key);

		LocationUpdater.stopUpdates(getApplicationContext(), this);

		recentSearchStore.saveIfDirty();
	}

	@Override
	public void onStop() {
		super.onStop();
		
		if (searchEngine != null && executionMetadata != null) {
			searchEngine.releaseExecution(executionMetadata.getExecutionUuid());
			executionMetadata = null;
		}
		serviceBinder.unbind(this);
		searchEngine = null;
		
	}

	@Override
	public void onResume() {
		super.onResume();

		// refresh state and dates
		search.refreshDates();
		recentSearchStore.load();
		recentSearchStore.removeInvalid();

		updateFields();		

		FavouriteSearches favourites = RecentSearches.getFavourites();
		favourites.updateExpiry(this);
		View favouriteSearches = findViewById(R.id.search_favourite_searches_container);
		if (favourites.isEmpty()) {
			favouriteSearches.setVisibility(View.GONE);			
		} else {
			LinearLayout layout = (LinearLayout) findViewById(R.id.search_favourite_searches);
			layout.removeAllViews();
			favouriteSearches.setVisibility(View.VISIBLE);
			for (Search search : favourites.getTopTwo()) {
				layout.addView(createSearchCell(search, favouriteSearchListener));				
			}
		}

		refreshRecentSearches();

		if (Sqlite3DatabaseAndroidConfiguration.getInstance().isInstalled()) {
			String oid = LocationUpdater.getProvider(getApplicationContext());
			if (StringUtils.isBlank(oid) == false) {
				LocationUpdater.requestUpdates(getApplicationContext(), oid, 0, this);
			}
		}

		if (!locale.equals(AppSettings.getLocale())) {
			final Intent intent = getIntent();
			// Calling overridePendingTransition around finish and startActivity, together with the
			// no-animation flag, hides the restart; locale is then updated so this instance does
			// not restart again.
			overridePendingTransition(0, 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			finish();
			overridePendingTransition(0, 0);
			startActivity(intent);
			locale = AppSettings.getLocale();
		}

		if (loadPending) {
			runWidgetUpdateTask();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// The new-feature notice is marked dismissed on the first gain of window focus.
		if (hasFocus && appConfig.shouldShowWidgetNewFeature()) {
			appConfig.dismissWidgetNewFeature();
		}
		
		// After a picker returns, the date cell that adjustFlexibleDates changed flips 200 ms
		// after focus comes back, then the marker resets so the animation plays once.
		if (hasFocus && pendingDateCellId != -1) {
			// start flip animation after short delay
			handler.postDelayed(new Runnable() {
				@Override 
				public void run() {
					BackgroundAnimator.create(getResources(), null)
					.animate(findViewById(pendingDateCellId));
					pendingDateCellId = -1;
				}
			}, 200);
		}
	}

	@Override
	protected final boolean shouldShowAdverts() {
		return false;
	}

	@Override
	protected final String getScreenName() {
		return "";
	}


	/**
	 * Copies search into every field and ends with updatePreview(true), so each call fires a new
	 * preview search. Dates are made consistent first through adjustFlexibleDates(false), treating
	 * the departure date as the one that changed.
	 */
	final void updateFields() {

		adjustFlexibleDates(false);

		// If this changes the box's state, its listener fires and clears the hidden-result filter.
		directFlightsCheckBox.setChecked(search.isDirectFlightsOnly());

		setAirportText(R.id.search_from_airport, search.getFrom());
		setAirportText(R.id.search_to_airport, search.getTo());

		if (search.getDepartureDate() == null) {
			setViewText(R.id.search_depart_date, null);
		} else {
			setViewText(R.id.search_depart_date, search.getDepartureDate().formatDisplay(this));
		}

		cabinClassText.setText(search.getCabinClass().getStringId());
		if (cabinClassAutoUpdate) {
			Toast.makeText(WidgetConfigurationActivity.this, getString(R.string.activity_searchscreen_cabinclass_auto_update), Toast.LENGTH_LONG).show();
			BackgroundAnimator.create(getResources()).animate(passengersCells);
			cabinClassAutoUpdate = false;
		}
		// Swapping is disabled when the destination's node type is 17; with no destination the
		// button keeps its current state.
		if (search.getTo() != null) {
			swapButton.setEnabled(search.getTo().getNodeType() != 17);
		}
		passengersSummary.setPassengers(search.getPassengers());
		returnToggle.setChecked(search.isRoundTrip());

		ViewGroup returnDateCell = (ViewGroup) findViewById(R.id.search_return_date_cell);
		TextView returnDateLabel = (TextView) findViewById(R.id.search_return_date);
		// One-way searches disable the return cell and blank its text but keep the stored return
		// date.
		if (returnToggle.isChecked()) {
			returnDateCell.setEnabled(true);
			if (search.getReturnDate() == null) {
				setViewText(R.id.search_return_date, null);
			} else {
				setViewText(R.id.search_return_date, search.getReturnDate().formatDisplay(this));
			}
		} else {
			returnDateCell.setEnabled(false);
			returnDateLabel.setText("");
		}

		updatePreview(true);
	}

	/**
	 * Missing views are ignored and a null text clears the view.
	 */
	private void setViewText(int viewId, CharSequence text) {
		TextView textView = (TextView) findViewById(viewId);
		if (textView != null) {
			if (text == null) {
				textView.setText("");
			} else {
				textView.setText(text);
			}
		}
	}

	/**
	 * With location tracking on, the origin shows the nearest-place label in bold followed by the
	 * place inside the view's truncatable <t> span; other fields show the place range, or nothing
	 * when the place is null.
	 */
	private void setAirportText(int viewId, Place place) {
		if (locationTracking && viewId == R.id.search_from_airport) {
			TruncatableTextView textView = (TruncatableTextView) findViewById(viewId);
			String nearest = getApplicationContext().getResources().getString(R.string.widget_from_nearest);
			getApplicationContext();
			textView.setTruncatableText("<b>" + nearest + "</b> (<t>" + PlaceUrls.formatPlace(place) + "</t>)");
		} else {
			TruncatableTextView textView = (TruncatableTextView) findViewById(viewId);
			if (textView != null) {
				if (place == null) {
					textView.setTruncatableText("");
				} else {
					textView.setTruncatableText(PlaceUrls.formatPlaceRange(place, null, null, true));
				}
			}
		}
	}
	
	@Override
	public final void onServiceAvailable(SearchEngineProvider searchProvider) {
		this.searchEngine = searchProvider.getSearchEngine();
		
		if (externalSearch != null) {
			if (externalSearchHasErrors) {
				// search is dropped below
			} else if (externalSearch == null) {
				showDialog(3130);					
			} else if (externalSearch.getFrom() == null || externalSearch.getTo() == null) {
				showDialog(3123);
				if (externalSearch.getTo() == null) {
					externalSearch.setTo(Place.getCurrent());
					updateFields();					
				}
			} else if (externalSearch.getFrom().isSameParent(externalSearch.getTo())) {
				showDialog(3124);
			} else {
				Map<String, String> data = new HashMap<String, String>();
				data.put("From", externalSearch.getFrom().getCode());
				data.put("To", externalSearch.getTo().getCode());
				AnalyticsEvents.track("Search", data);
				appConfig.clearCurrentSearchExpired();
				if (searchEngine != null) {
					// The browse execution's metadata is passed to the next screen along with the
					// search.
					SearchExecutionMetaData metadata = searchEngine.searchBrowse(externalSearch, null);
					Intent intent;
					// Destination or origin browse stages open DestinationBrowseActivity, the
					// calendar stage opens CalendarBrowseActivity, and any other stage opens
					// ItineraryResultsActivity.
					switch (externalSearch.getCurrentStage()) {
					case BrowseDestinationCountry:
					case BrowseDestinationAirport:
					case BrowseOriginAirport:
						intent = new Intent(this, DestinationBrowseActivity.class);
						intent.putExtra("EXTRA_SEARCH_PARAMETERS", externalSearch);
						intent.putExtra("EXTRA_SEARCH_EXECUTION_METADATA", metadata);
						break;
					case BrowseCalendar:
						intent = new Intent(this, CalendarBrowseActivity.class);
						intent.putExtra("EXTRA_SEARCH_PARAMETERS", externalSearch);
						intent.putExtra("EXTRA_SEARCH_EXECUTION_METADATA", metadata);
						break;
					default:
						intent = new Intent(this, ItineraryResultsActivity.class);
						intent.putExtra("EXTRA_SEARCH_PARAMETERS", externalSearch);
						intent.putExtra("EXTRA_SEARCH_EXECUTION_METADATA", metadata);
					}
					
					refreshAdvert = true;
					startActivity(intent);
				}				
			}
			
			externalSearchHasErrors = false;
			externalSearch = null;
		}		

		runPreviewSearch();
	}

	/**
	 * With rejectCache true the alerts reset, the scanning text shows only for a search with a
	 * valid stage, all slots hide and a new preview search runs. With false the existing result is
	 * shown again through loadPreviewResults, which is how hiding or resetting results avoids a
	 * new search. Either way the price note switches to the return wording for round trips.
	 */
	final void updatePreview(boolean rejectCache) {

		if (rejectCache) {
			alertTextA.setVisibility(View.GONE);

			if (search == null || search.hasValidStage() == false) {
				alertTextB.setVisibility(View.GONE);
			} else {
				alertTextB.setVisibility(View.VISIBLE);
				alertTextB.setText(getApplicationContext().getResources().getString(R.string.widget_scanning));
			}
			alertTextC.setVisibility(View.GONE);

			for (ResultItemView resultView : previewResults) {
				resultView.hideLayout();
			}
			
			runPreviewSearch();
		} else {
			loadPreviewResults();
		}		

		String priceAdviceText = getString(R.string.widget_settings_indicative);
		if (search.isRoundTrip()) {
			priceAdviceText = getString(R.string.widget_preview_price_advice_return);
		}
		priceAdvice.setText(priceAdviceText);
	}

	/**
	 * Starts a preview search only when the parser accepts the search's stage, the origin is set
	 * and the engine is available; otherwise nothing runs until a later call, such as the one in
	 * onServiceAvailable. The preview uses an Economy copy, so the edited search keeps its own
	 * cabin class, and any earlier execution is released first so only the newest preview is
	 * tracked.
	 */
	private void runPreviewSearch() {
		Predicate parser = ParserFactory.create();
		boolean correctStage = parser.isCorrectStage(search);
		if (correctStage) {

			// set cabin class to economy for preview
			Search previewSearch = new Search(search);
			previewSearch.setCabinClass(CabinClass.Economy);

			if (previewSearch.getFrom() != null && searchEngine != null) {
				if (executionMetadata != null) {
					searchEngine.releaseExecution(executionMetadata.getExecutionUuid());
				}

				// A one-element array lets the callback refer to its own execution even after
				// executionMetadata moves on to a newer search; it stays null if an error arrives
				// before search returns.
				final SearchExecutionMetaData[] ownMetadata = new SearchExecutionMetaData[1];
				executionMetadata = ownMetadata[0] = searchEngine.search(previewSearch, new SearchCallback() {
					@Override
					public void onSearchResult(SearchResult result, SearchExecutionMetaData metadata) {
						// An execution is released as soon as its last batch of results arrives.
						if (result.isMoreResultsPending() == false && searchEngine != null) {
							searchEngine.releaseExecution(metadata.getExecutionUuid());
						}
						
						// Results from a replaced execution are ignored; when no execution is
						// tracked, as after onStop, results are still taken.
						if (executionMetadata == null || executionMetadata.getExecutionUuid() == metadata.getExecutionUuid()) {
							searchResult = result;
							// The callback thread is not assumed to be the UI thread, so rendering
							// is posted to it.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									loadPreviewResults();
								}
							});
						}
					}

					@Override
					public void onError(ServerRequestException e) {
						showErrorMessage(ServerErrorMessageMapper.getErrorMessage(e.getReason()));
						// The release uses this execution's own handle rather than
						// executionMetadata, which may already belong to a newer search.
						if (searchEngine != null && ownMetadata[0] != null) {
							searchEngine.releaseExecution(ownMetadata[0].getExecutionUuid());
						}
					}

					@Override
					public boolean accepts(Class responseType) {
						// Only SearchResult responses, including subclasses, are delivered to this
						// callback.
						return SearchResult.class.isAssignableFrom(responseType);
					}
				});
			}
		}	
	}

	/**
	 * Holds a preview's items and their summaries, both null until set; PreviewSlotClickListener
	 * adds to the filter only when items is set.
	 */
	static final class ResultsHolder {
		List<?> items = null;
		List<SearchResult.ResultItemSummary> summaries = null;
	}

	/**
	 * Each call starts a new PreviewResultsTask. It is not kept in currentTask, so
	 * onPause does not cancel it.
	 */
	final void loadPreviewResults() {
		new PreviewResultsTask(this).execute();
	}

	/**
	 * Can be called from any thread since the view changes are posted with runOnUiThread; shows
	 * the message in the middle alert and stops the progress bar.
	 */
	public final void showErrorMessage(final int res) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				alertTextA.setVisibility(View.GONE);
				alertTextB.setVisibility(View.VISIBLE);
				alertTextB.setText(getApplicationContext().getResources().getString(res));
				alertTextC.setVisibility(View.GONE);
				previewProgressBar.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * The app setting chooses the calendar picker, otherwise the spinner picker; both are started
	 * with the same extras.
	 */
	private Class getDatePickerClass() {
		if (appConfig.isCalendarDatePicker()) {
			return WidgetCalendarDatePickerActivity.class;
		} else {
			return WidgetSpinnerDatePickerActivity.class;
		}
	}

	/**
	 * Keeps the two dates consistent after one changes; the argument says which one changed, and
	 * both dates must be non-null. Invalid dates are fixed by copying the changed date onto the
	 * other and marking the other cell for a flip, the return cell only for round trips. Then, if
	 * windows differ, the other date is rewritten: a day-window change copies the changed date
	 * exactly, while a wider window keeps the other date and takes the changed window. Example:
	 * depart moved to a month window with return on a day window gives return its own date with a
	 * month window.
	 */
	private void adjustFlexibleDates(boolean isReturnDateTriggeringChange) {				

		// Fix invalid dates
		if (!search.areDatesValid()) {
			// Fix the invalid date picker by changing the other's value.
			if (isReturnDateTriggeringChange) {
				// When A return date guarantees a change to a depart date, set the depart date to the new return date value.
				search.setDepartureDate(search.getReturnDate());
				pendingDateCellId = R.id.search_depart_date_cell;
			} else {
				// When A departure date guarantees a change to a return date, set the return date to the new departure date value.
				search.setReturnDate(search.getDepartureDate());
				if (search.isRoundTrip()) {
					pendingDateCellId = R.id.search_return_date_cell;
				}
			}
		}

		FlexibleDateSkyscanner departureDate = search.getDepartureDate();
		FlexibleDateSkyscanner returnDate = search.getReturnDate();

		if (departureDate.getWindow() != returnDate.getWindow()) {
			if (isReturnDateTriggeringChange) {
				FlexibleDateSkyscanner flexibleReturnDateTemp;
				if (returnDate.getWindow() == FlexibleDateSkyscanner.FlexibleWindow.WindowDay) {
					// keep arrival date day-specific
					flexibleReturnDateTemp = new FlexibleDateSkyscanner(returnDate.getDate(), returnDate.getWindow());	
				} else {
					// adjust leaving flexibility to match that of the arriving flexibility
					flexibleReturnDateTemp = new FlexibleDateSkyscanner(departureDate.getDate(), returnDate.getWindow());
				}
				search.setDepartureDate(flexibleReturnDateTemp);
			} else {
				FlexibleDateSkyscanner flexibleDepartureDateTemp;
				if (departureDate.getWindow() == FlexibleDateSkyscanner.FlexibleWindow.WindowDay) {
					// keep departure date day-specific
					flexibleDepartureDateTemp = new FlexibleDateSkyscanner(departureDate.getDate(), departureDate.getWindow());					
				} else {
					// adjust arrival flexibility to match that of the leaving flexibility
					flexibleDepartureDateTemp = new FlexibleDateSkyscanner(returnDate.getDate(), departureDate.getWindow());
				}
				search.setReturnDate(flexibleDepartureDateTemp);
			}
		}
	}

	/**
	 * Clears hidden results and redraws the preview from the fetched result, without starting a
	 * new search.
	 */
	public void onClickResetFilter(View view) {
		filter = null;
		AnalyticsEvents.trackEvent(AnalyticsEvents.WIDGET_RESET_HIDDEN_RESULTS_PRESSED);
		AnalyticsLogger.logEvent(UserContext.getCategory(userContext), "PreviewEdit-Reset", "Click");
		updatePreview(false);
	}

	/**
	 * Saves only when both places are set and do not share a parent; otherwise dialog 3123 or 3124
	 * explains why. The widget gets an Economy copy of the search, matching what the preview
	 * showed, with the hidden-result filter and location tracking, through SkyscannerService; the
	 * preview execution is released first. Returning RESULT_OK with EXTRA_APPWIDGET_ID tells the
	 * widget host that configuration finished.
	 */
	public void onClickUpdateWidget(View view) {
		if (search.getFrom() == null || search.getTo() == null) {
			showDialog(3123);
		} else if (search.getFrom().isSameParent(search.getTo())) {
			showDialog(3124);
		} else {    

			// set cabin class to economy for preview
			Search previewSearch = new Search(search);
			previewSearch.setCabinClass(CabinClass.Economy);

			if (updatingExistingWidget) {
				SearchEvents.trackWidgetEdited(previewSearch);
			} else {
				SearchEvents.trackWidgetCreated(previewSearch);
			}

			if (searchEngine != null && executionMetadata != null) {
				searchEngine.releaseExecution(executionMetadata.getExecutionUuid());
			}

			Intent serviceIntent = new Intent(getApplicationContext(), SkyscannerService.class);
			serviceIntent.setAction("ACTION_APP_WIDGET_CREATE");
			serviceIntent.putExtra("EXTRA_APP_WIDGET_ID", widgetId);
			serviceIntent.putExtra("EXTRA_APP_WIDGET_SEARCH", previewSearch);
			serviceIntent.putExtra("EXTRA_APP_WIDGET_FILTER", filter);
			serviceIntent.putExtra("EXTRA_APP_WIDGET_LOCATION_TRACKING", locationTracking);
			startService(serviceIntent);

			Intent resultIntent = new Intent();
			resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			setResult(RESULT_OK, resultIntent);
			finish();
		}
	}

	/**
	 * Applies a picker's result by request code: 1 origin, 2 destination, 3 departure date, 4
	 * return date, 5 passengers, 9 cabin class. A copy taken first is compared at the end, and the
	 * hidden-result filter is dropped only when a non-cancelled result actually changed the
	 * search. Place results are read in the order place id, country id, anywhere, everywhere, and
	 * a -1 id leaves the place unchanged. Ends with updateFields, except when a cabin class result
	 * carries no extras.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Search oldSearch = new Search(search);
		final CabinClass initialCabinClass = search.getCabinClass();

		switch (requestCode) {
		case 1: // from place
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle.containsKey("EXTRA_PLACE_ID")) {
					long placeId = data.getLongExtra("EXTRA_PLACE_ID", -1);
					if (placeId > -1) {
						search.setFrom(Place.findById(placeId));
					}
				} else if (bundle.containsKey("EXTRA_COUNTRY_ID")) {
					long countryId= data.getLongExtra("EXTRA_COUNTRY_ID", -1);
					if (countryId > -1) {
						AnalyticsEvents.trackEvent("FronCountry");
						search.setFrom(Place.findById(countryId));
					}
				} else if (bundle.containsKey("EXTRA_ANYWHERE")) {
					long anyCountryOid = data.getLongExtra("EXTRA_ANYWHERE", -1);
					if (anyCountryOid > -1) {
						search.setFrom(Place.findByOid(anyCountryOid));
					}	
				} else if (bundle.containsKey("EXTRA_EVERYWHERE")) {
					search.setFrom(Place.getCurrent());
				}
				checkCabinClassChange(initialCabinClass, search.getCabinClass());
			}

			break;
		case 2: // to place
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle.containsKey("EXTRA_PLACE_ID")) {
					long placeId = data.getLongExtra("EXTRA_PLACE_ID", -1);
					if (placeId > -1) { 
						search.setTo(Place.findById(placeId));
					}
				} else if (bundle.containsKey("EXTRA_COUNTRY_ID")) {
					long countryId= data.getLongExtra("EXTRA_COUNTRY_ID", -1);
					if (countryId > -1) {
						AnalyticsEvents.trackEvent("ToCountry");
						search.setTo(Place.findById(countryId));
					}
				} else if (bundle.containsKey("EXTRA_ANYWHERE")) {
					long anyCountryOid = data.getLongExtra("EXTRA_ANYWHERE", -1);
					if (anyCountryOid > -1) {
						search.setTo(Place.findByOid(anyCountryOid));
					}	
				} else if (bundle.containsKey("EXTRA_EVERYWHERE")) {
					AnalyticsEvents.trackEvent("ToEverywhere");
					search.setTo(Place.getCurrent());
				}
				checkCabinClassChange(initialCabinClass, search.getCabinClass());
			}
			
			break;
		case 3: // departure date
			if (resultCode == Activity.RESULT_OK) {
				FlexibleDateSkyscanner chosenDate = (FlexibleDateSkyscanner) data.getSerializableExtra("EXTRA_CHOSEN_DATE");			
				trackDateSelection(chosenDate, "DepartDateAny", "DepartDateMonth");
				// Specific days are converted to UTC before storing; flexible windows are stored
				// as chosen.
				if (!chosenDate.isFlexible()) {
					Date convertedDate = SkyDateUtils.toTimeZone(chosenDate.getDate(), TimeZone.getTimeZone("UTC"));
					chosenDate = new FlexibleDateSkyscanner(convertedDate);
				}
				search.setDepartureDate(chosenDate);

				// The departure date changed, so the return date is the one adjusted.
				adjustFlexibleDates(false);
				checkCabinClassChange(initialCabinClass, search.getCabinClass());
			}
			break;
		case 4: // return date
			if (resultCode == Activity.RESULT_OK) {
				FlexibleDateSkyscanner chosenDate = (FlexibleDateSkyscanner) data.getSerializableExtra("EXTRA_CHOSEN_DATE");
				trackDateSelection(chosenDate, "ReturnDateAny", "ReturnDateMonth");
				if (!chosenDate.isFlexible()) {
					Date convertedDate = SkyDateUtils.toTimeZone(chosenDate.getDate(), TimeZone.getTimeZone("UTC"));
					chosenDate = new FlexibleDateSkyscanner(convertedDate);
				}
				search.setReturnDate(chosenDate);

				// Here the return date drove the change, so the departure date is the one
				// adjusted.
				adjustFlexibleDates(true);
				checkCabinClassChange(initialCabinClass, search.getCabinClass());
			}		
			break;
		case 5: // passengers
			if (resultCode == Activity.RESULT_OK) {
				int[] passengers = data.getIntArrayExtra("EXTRA_CHOSEN_PASSENGERS");
				// The array must hold at least adults, children and infants in that order, the
				// order onClickPassengers sends.
				if (passengers != null && passengers.length >= 3) {
					search.setPassengers(new Passengers(passengers[0], passengers[1], passengers[2]));
				}
			}		
			break;
		case 9: // cabin class
			if (resultCode == Activity.RESULT_OK) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					CabinClass newCabinClass = (CabinClass) extras.get("EXTRA_CABIN_CLASS");
					if (newCabinClass != initialCabinClass) {
						SearchEvents.trackCabinClass(newCabinClass, userContext);
					}
					search.setCabinClass(newCabinClass);
				} else {
					// Without extras nothing is applied and the fields are not refreshed.
					return;
				}
			}
		}		
		if (data != null) {
			Bundle extras = data.getExtras();
			switch(requestCode) {
			case 1:
				// Tracking follows whether the origin picker returned the tracking key, so picking
				// a fixed place turns it off; this also runs for a cancelled result that carried
				// data.
				locationTracking = extras.containsKey("EXTRA_APP_WIDGET_LOCATION_TRACKING");
				break;
			}		
			
		}
		if (resultCode != Activity.RESULT_CANCELED && !search.isEqualTo(oldSearch)) {
			filter = null;
		}

		updateFields();	
	}

	/**
	 * Only a switch to Economy is flagged, for example when setting a place or date reset the
	 * class; the notice appears on the next updateFields.
	 */
	private void checkCabinClassChange(CabinClass oldClass, CabinClass newClass) {
		if (newClass != oldClass && newClass == CabinClass.Economy) {
			cabinClassAutoUpdate = true;
		}
	}

	/**
	 * Day-specific dates send no event; anytime and month windows each send their matching event.
	 */
	private static void trackDateSelection(FlexibleDateSkyscanner flexibleDate, String anyEvent, String monthEvent) {
		if (flexibleDate.getWindow() == FlexibleDateSkyscanner.FlexibleWindow.WindowAnytime) {
			AnalyticsEvents.trackEvent(anyEvent);
		}
		if (flexibleDate.getWindow() == FlexibleDateSkyscanner.FlexibleWindow.WindowMonth) {
			AnalyticsEvents.trackEvent(monthEvent);
		}		
	}

	/**
	 * Expired searches are dropped before the container is shown or hidden, and only entries whose
	 * payload is a Search become cells.
	 */
	private void refreshRecentSearches() {
		recentSearchStore.checkExpiry();

		View recentSearches = findViewById(R.id.search_recent_searches_container);
		if (recentSearchStore.isEmpty()) {
			recentSearches.setVisibility(View.GONE);
		} else {
			recentSearches.setVisibility(View.VISIBLE);
			recentSearchesLayout.removeAllViews();
			for (RemoteSearch search : recentSearchStore.getSearches()) {
				if (search.search instanceof Search) {
					SearchParametersCell item = createSearchCell((Search) search.search, recentSearchListener);
					recentSearchesLayout.addView(item);
				}
			}
		}
	}

	// Replaces the current search with the given one and refreshes the screen.
	void populateSearchParameters(Search selectedSearch) {
		// Hidden results are kept only when the chosen search equals the current one.
		if (!selectedSearch.isEqualTo(search)) {
			filter = null;
		}
		// A copy, so later edits do not change the stored favourite or recent search.
		search = new Search(selectedSearch);
		updateFields();
		if (scrollView.getScrollY() > 0) {
			scrollView.smoothScrollTo(0, 0);
		}
		Resources resources = getResources();
		BackgroundAnimator.create(resources).animate(destinationsCells);
		BackgroundAnimator.create(resources).animate(datesCells);
		BackgroundAnimator.create(resources).animate(passengersCells);
	}

	/**
	 * The search travels in the cell's tag for the listener; deletion is turned off, and a bottom
	 * margin separates stacked cells.
	 */
	private SearchParametersCell createSearchCell(Search search, OnCellActionListener listener) {
		int bottomMargin = (int) getResources().getDimension(R.dimen.PaddingFromScreenEdgeToCard);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, bottomMargin);	
		SearchParametersCell cell = new SearchParametersCell(this);
		cell.setLayoutParams(params);
		cell.setTag(search);
		cell.setSearchCellListener(listener);
		cell.setEnableDeletion(false);
		cell.refreshPassengers();
		return cell;
	}

	public void onClickDirectFlightsOnlyLayout(View view) {
		// Toggling the box fires its change listener, which updates the search and restarts the
		// preview.
		directFlightsCheckBox.toggle();
	}

	/**
	 * Any earlier install task is cancelled before a new one replaces it, so at most one is
	 * tracked.
	 */
	private void runWidgetUpdateTask() {
		if (currentTask != null) {
			currentTask.cancel(false);
		}

		currentTask = new DatabaseInstallTask(this);
		currentTask.execute();
	}	

	@Override
	protected Dialog onCreateDialog(int id) {
		return onCreateDialog(id, new Bundle());
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		// Unknown ids return null.
		Dialog dialog = null;
		AlertDialog.Builder builder;

		switch(id) {		

		case 3123: // missing place
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.searchscreen_search_missingdestination_title)
			.setMessage(R.string.searchscreen_search_missingdestination_message)
			.setPositiveButton(R.string.journey_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			break;

		case 3130: // external search has errors
			builder = new AlertDialog.Builder(this);
			builder.setTitle("Search Error")
			.setMessage("Unable to determine the search parameters from the link.")
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			break;
		case 3124: // same place
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.searchscreen_search_error_title)
			.setMessage(R.string.searchscreen_search_error_samecity)
			.setPositiveButton(R.string.journey_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			break;
		case 3125: // rate app
			dialog = RateAppDialog.createRateDialog(this);
			dialog.setTitle(R.string.info_feedback_title);
			((AlertDialog) dialog).setMessage(getString(R.string.info_feedback_description_android));
			break;
		// Each storage dialog sets displayingNoSpaceDialog as it is built and cannot be cancelled,
		// so the user must press a button, which clears the flag.
		case 3126: // no database space
			displayingNoSpaceDialog = true;
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.database_nospace_title)
					.setMessage(R.string.database_nospace_message)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							displayingNoSpaceDialog = false;
							finish();
						}
					})
					.setCancelable(false);
			dialog = builder.create();
			break;
		case 3127: // not enough space for the database
			displayingNoSpaceDialog = true;
			long external = StorageUtils.getExternalAvailableBytes();
			long internal = StorageUtils.getInternalAvailableBytes();
			// Free space is shown in whole megabytes, rounded up.
			String internalSpace = StringUtils.roundUpString(StorageUtils.formatMegabytes(internal)) + "MB";
			String externalSpace = StringUtils.roundUpString(StorageUtils.formatMegabytes(external)) + "MB";
			String dialogMessage = String.format(getResources().getString(R.string.database_nospace_detailed_message), internalSpace, externalSpace);
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.database_nospace_title)
					.setMessage(dialogMessage)
					.setNegativeButton(R.string.database_nospace_quit, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							displayingNoSpaceDialog = false;
							finish();
						}
					})
					.setCancelable(false);
			dialog = builder.create();
			break;
		case 3128: // try internal storage for the database
			displayingNoSpaceDialog = true;
			long externalBytes = StorageUtils.getExternalAvailableBytes();
			long internalBytes = StorageUtils.getInternalAvailableBytes();
			String internalBytesS = StringUtils.roundUpString(StorageUtils.formatMegabytes(internalBytes)) + "MB";
			String externalBytesS = StringUtils.roundUpString(StorageUtils.formatMegabytes(externalBytes)) + "MB";
			String tryDatabaseMessage = String.format(getResources().getString(R.string.database_tryinternal_message), internalBytesS, externalBytesS);
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.database_tryinternal_title)
					.setMessage(tryDatabaseMessage)
					.setPositiveButton(R.string.filters_error_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							displayingNoSpaceDialog = false;
							dialog.dismiss();
							// Accepting internal storage retries the database install.
							runWidgetUpdateTask();					
						}
					})
					.setNegativeButton(R.string.database_nospace_quit, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							displayingNoSpaceDialog = false;
							finish();
						}
					})
					.setCancelable(false);
			dialog = builder.create();
			break;
		}

		return dialog;
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		// The rate dialog's buttons are relabelled yes and no each time it is shown.
		case 3125:
			((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setText(getString(R.string.searchresults_yes));
			((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).setText(getString(R.string.searchresults_no));
			break;
		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}

	public void onClickFromAirport(View v) {
		Intent intent = new Intent(this, WidgetDestinationSearchActivity.class);
		// Type 0 picks the origin and is the only picker offered location tracking; its result
		// arrives as request code 1.
		intent.putExtra("EXTRA_DESTINATION_SEARCH_TYPE", 0);
		intent.putExtra("EXTRA_SHOW_LOCATION_TRACKING", true);
		intent.putExtra("EXTRA_USER_CONTEXT", userContext);
		startActivityForResult(intent, 1);		
	}

	public void onClickToAirport(View v) {
		Intent intent = new Intent(this, WidgetDestinationSearchActivity.class);
		// Type 1 picks the destination; its result arrives as request code 2.
		intent.putExtra("EXTRA_DESTINATION_SEARCH_TYPE", 1);
		intent.putExtra("EXTRA_USER_CONTEXT", userContext);
		startActivityForResult(intent, 2);
	}

	/**
	 * Swaps origin and destination and turns location tracking off, since the origin no longer
	 * follows the device. The origin text changes at once, while the destination text changes only
	 * when the origin cell's animation runs the runnable. Hidden results are dropped and a new
	 * preview runs only if the swap changed the search.
	 */
	public void onClickSwapDestinations(View v) {
		Search oldSearch = new Search(search);
		locationTracking = false;
		SearchEvents.trackSwitchDestinations(userContext);
		search.swapPlaces();
		setAirportText(R.id.search_from_airport, search.getFrom());

		final Resources resources = getResources();
		// animate airport swap
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				setAirportText(R.id.search_to_airport, search.getTo());
				BackgroundAnimator.create(resources, null).animate(toAirportCell);
			}					
		};
		BackgroundAnimator transitionHelper = BackgroundAnimator.create(resources, runnable);
		transitionHelper.animate(fromAirportCell);

		if (!search.isEqualTo(oldSearch)) {
			filter = null;
			updatePreview(true);
		}
	}

	public void onClickDepartDate(View v) {
		Intent intent = new Intent(this, getDatePickerClass());
		intent.putExtra("EXTRA_DATE_PICKER_LEG", 0);
		intent.putExtra("EXTRA_USER_CONTEXT", userContext);
		intent.putExtra("EXTRA_INITIAL_DATE", search.getDepartureDate());
		// A reference return date is passed only for round trips; the return picker always gets
		// the departure date as its reference.
		if (search.isRoundTrip()) {
			intent.putExtra("EXTRA_REFERENCE_DATE", search.getReturnDate());
		}
		startActivityForResult(intent, 3);
	}

	public void onClickReturnDate(View v) {
		Intent intent = new Intent(this, getDatePickerClass());
		intent.putExtra("EXTRA_DATE_PICKER_LEG", 1);
		intent.putExtra("EXTRA_USER_CONTEXT", userContext);
		intent.putExtra("EXTRA_INITIAL_DATE", search.getReturnDate());
		intent.putExtra("EXTRA_REFERENCE_DATE", search.getDepartureDate());
		startActivityForResult(intent, 4);
	}

	public void onClickPassengers(View v) {
		Intent intent = new Intent(this, PassengerPickerActivity.class);
		// Order is adults, children, infants, the same order the passengers result is read back
		// in.
		intent.putExtra("PASSENGER_PICKER_PASSENGER_ARRAY_EXTRA", new int[] {search.getPassengers().getAdults(), search.getPassengers().getChildren(), search.getPassengers().getInfants()});
		intent.putExtra("EXTRA_USER_CONTEXT", userContext);
		startActivityForResult(intent, 5);
	}

	/**
	 * The view may be the checkbox itself, already toggled by the tap, or another view, in which
	 * case the box is toggled here. Changing round trip can change the cabin class, which raises
	 * the notice in updateFields; when the search changed, hidden results are dropped and a new
	 * preview runs.
	 */
	public void onClickReturnToggle(View v) {
		Search oldSearch = new Search(search);		
		if (v != returnToggle) {
			returnToggle.toggle();
		}

		CabinClass oldClass = search.getCabinClass();
		search.setRoundTrip(returnToggle.isChecked());
		if (oldClass != search.getCabinClass()) {					
			cabinClassAutoUpdate = true;
		}

		SearchEvents.trackOnewayToggle(returnToggle.isChecked(), userContext);

		updateFields();
		if (!search.isEqualTo(oldSearch)) {
			filter = null;
			updatePreview(true);
		}
	}

	public void onClickCabinClass (View v) {
		Intent intent = new Intent(this, ClassSelectorActivity.class);
		intent.putExtra("EXTRA_SEARCH_OBJECT", search);
		// The chosen class arrives as request code 9.
		startActivityForResult(intent, 9);
	}

	/**
	 * Only fills an empty origin with the nearest place, and stops updates after the first fix, so
	 * one location is used per request.
	 */
	@Override
	public void onLocationChanged(Location location) {
		String message = "Updated location: " + location;

		if (search.getFrom() == null) {
			Place nearestPlace = Place.findNearest(location.getLatitude(), location.getLongitude());
			if (nearestPlace != null) {
				search.setFrom(nearestPlace);
				updateFields();				
			}
		}

		LocationUpdater.stopUpdates(getApplicationContext(), this);
	}

	/**
	 * Required by LocationListener; provider and status changes need no handling here.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
