/*
 * Lets the user pick a departure or destination place and hands its id back to the caller through
 * setResult before finishing. Each text change in the search box calls updateResults, which
 * switches the list between a recent-places adapter and an autosuggest adapter fed by a
 * PlaceStore. The search engine arrives from a bound service in onServiceAvailable, and results
 * come back through onSearchResult. Work that touches views is posted with runOnUiThread. A
 * spinner is kept visible through progressCount, which showProgress raises and hideProgress
 * lowers. searchType 0 means a departure search and any other value a destination search.
 */
package net.brasaro.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.android.kksqlite.Database;
import com.solvito.android.sqlite3database.Sqlite3DatabaseBaseEntity;
import com.solvito.util.StringUtils;

import java.util.HashMap;

import net.brasaro.android.RecentPlaces;
import net.brasaro.android.R;
import net.brasaro.android.analytics.AnalyticsLogger;
import net.brasaro.android.analytics.UserContext;
import net.brasaro.android.api.AppSettings;
import net.brasaro.android.api.AnalyticsEvents;
import net.brasaro.android.api.SearchCallback;
import net.brasaro.android.api.SearchEngine;
import net.brasaro.android.api.exception.ServerRequestException;
import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.searchresults.FuzzyPlaceSearchResult;
import net.brasaro.android.api.searchresults.SearchResult;
import net.brasaro.android.service.SearchEngineProvider;
import net.brasaro.android.service.SearchServiceConnection;
import net.brasaro.android.ui.PlaceRow;

import unnamed.ActivityCallbacks;
import unnamed.ActivityTrackingTask;
import unnamed.DialogPresenter;
import unnamed.ModalMenu;

public class DestinationSearchActivity extends SkyscannerFragmentActivity implements TextWatcher,
		View.OnFocusChangeListener, SearchCallback, SearchServiceConnection.ServiceListener {
	
	private static String logTag = DestinationSearchActivity.class.getSimpleName();

	static enum DatasetUpdateType { update, delete }
	
	private SearchServiceConnection locationService;
	/**
	 * Stays null when the database fails to open in onCreate, and updateResults then never
	 * switches to the autosuggest list.
	 */
	PlaceStore placeStore;

	Handler handler;

	ListView listView;
	EditText searchBox;
	View progressView;
	View emptyView;

	RecentPlacesAdapter recentAdapter;
	AutosuggestAdapter autosuggestAdapter;

	RecentPlaces placeSelector;

	SearchEngine searchEngine;
	/**
	 * Identifies the running engine search. It is saved across recreation so onServiceAvailable
	 * can rebind to it, and it is cleared once the query becomes too short to search.
	 */
	SearchEngine.SearchExecutionMetaData searchMetaData;

	LocationManager locationManager;

	/**
	 * Taken from EXTRA_DESTINATION_SEARCH_TYPE, defaulting to 0; analytics and titles treat 0 as
	 * departure and 1 as destination.
	 */
	int searchType;
	/**
	 * Receives focus whenever the search box must lose it, so the keyboard and overlay go away.
	 */
	private View focusThief;
	
	/**
	 * Makes the search-started event fire only on the first text change of this activity instance.
	 */
	private boolean analyticsSent = false;
	
	DialogPresenter errorReporter;
	boolean showLocationTracking = false;
	
	final Object progressLock = new Object();

	boolean searchActive = false;
	/**
	 * Number of showProgress calls not yet matched by hideProgress; the spinner stays visible
	 * until it returns to zero.
	 */
	int progressCount = 0;
	UserContext userContext;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate reads this key back.
		outState.putSerializable("STATE_SEARCH_ENGINE_META_DATA", searchMetaData);
	}

	@Override
	protected final void restoreState(Bundle savedInstanceState) {
		super.restoreState(savedInstanceState);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The user context from the launching intent becomes the analytics category for
		// autosuggest logs.
		userContext = (UserContext) extras.getSerializable("EXTRA_USER_CONTEXT");
	}
	
	@Override
	protected final void initViews() {
		super.initViews();
		
		setContentView(R.layout.destination_search);

		// Handle list view
		listView = (ListView)findViewById(android.R.id.list);
		// This local shadows the field; the field is filled later in onCreate from
		// listView.getEmptyView().
		View emptyView = findViewById(android.R.id.empty);
		if (listView != null) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ListView listView = (ListView) parent;
					boolean shouldTrackEvent = false;
					
					// Only Place rows are handled; tapping any other item leaves the activity
					// open.
					Object listItem = listView.getItemAtPosition(position);
					if (listItem instanceof Place) {
						Place place = (Place) listItem;
						
						if (listView.getAdapter() == autosuggestAdapter) {
							boolean isFrom = searchType == 0;
							String client = AppSettings.getLocale();
							String queryTaken = getSearchText();
							String searchResultTaken = place.getCode();
							String positionTaken = String.valueOf(position);
							// Joins locale, trimmed query, place code and row index, e.g.
							// "en_lon_LHR_0" for the first suggestion.
							String messageTaken = client + "_" + queryTaken + "_" + searchResultTaken + "_" + positionTaken;
							UserContext userContext = DestinationSearchActivity.this.userContext;
							if (isFrom) {
								AnalyticsEvents.trackEvent("FromAirportSearchSelected");
							}
							else {
								AnalyticsEvents.trackEvent("ToAirportSearchSelected");
							}
							AnalyticsLogger.logEvent(UserContext.getCategory(userContext), "Autosuggest", messageTaken);
						}
						
						if (listView.getAdapter() == recentAdapter) {
							// Indexes the adapter's items directly by the tapped position. Only
							// rows with itemType 0 and source 3 count as recent; every other row
							// is tracked as nearby.
							RecentPlaceItem item = recentAdapter.items.get(position);
							boolean isRecent = item.itemType == 0 && item.source == 3;
							if (isRecent) {
								if (searchType == 0) {
									AnalyticsEvents.trackEvent("FromAirportRecentSelected");
								}
								else {
									AnalyticsEvents.trackEvent("ToAirportRecentSelected");
								}
							}
							else {
								AnalyticsEvents.trackEvent("AirportNearbySelected");
							}
							
						}
						
						HashMap<String, String> eventData = new HashMap<String, String>();
						String eventName = null;
						Intent returnData = new Intent();

						long placeId = place.getOid();

						// The node type decides which extra carries the result. Countries use
						// EXTRA_COUNTRY_ID, cities and airports use EXTRA_PLACE_ID, and type 18
						// uses EXTRA_ANYWHERE; type 17 sends a fixed string rather than the id.
						// Other types return with no place extra.
						switch (place.getNodeType()) {
						case 15: // country
							// Countries raise an event only in destination searches.
							if (searchType == 1) {
								eventName = "RouteBrowseDestinationCountrySelected";

								eventData.put("Country", place.toString());
								shouldTrackEvent = true;
							}

							returnData.putExtra("EXTRA_COUNTRY_ID", placeId);

							break;
						case 12: // city
							eventData.put("City", place.toString());

							if (searchType == 1) {
								eventName = "RouteBrowseDestinationCitySelected";
							}
							else if (searchType == 0) {
								eventName = "RouteBrowseDepartureCitySelected";
							}

							returnData.putExtra("EXTRA_PLACE_ID", placeId);
							shouldTrackEvent = true;

							break;
						case 11: // airport
							eventData.put("Airport", place.toString());

							if (searchType == 1) {
								eventName = "RouteBrowseDestinationAirportSelected";
							}
							else if (searchType == 0) {
								eventName = "RouteBrowseDepartureAirportSelected";
							}

							returnData.putExtra("EXTRA_PLACE_ID", placeId);
							shouldTrackEvent = true;

							break;

						case 17: // everywhere
							returnData.putExtra("EXTRA_EVERYWHERE", "123");

							break;
							
						case 18: // anywhere
							returnData.putExtra("EXTRA_ANYWHERE", placeId);
							
							break;
						}

						// Every selection except type 17 is recorded among recent places.
						if (place.getNodeType() != 17) {
							placeSelector.add(place);
						}

						if (view instanceof PlaceRow) {
							PlaceRow row = (PlaceRow) view;

							// The current-location row also asks the caller to enable location
							// tracking.
							if (row.isCurrentLocation()) {
								returnData.putExtra("EXTRA_APP_WIDGET_LOCATION_TRACKING", true);
							}
						}

						// The result is set before finish() so the caller receives it.
						setResult(Activity.RESULT_OK, returnData);

						if (shouldTrackEvent) {
							AnalyticsEvents.trackEvent(eventName, eventData);
						}

						finish();
					}
				}
			});

			if (emptyView != null) {
				listView.setEmptyView(emptyView);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The error presenter is built from the dialog lifecycle before super.onCreate runs.
		getStateListener().onComplete(new BackPressHandler(this));
		errorReporter = new DialogPresenter(getDialogLifecycle());
		
		getStateListener().onComplete(new ActivityCallbacks(this));
		getStateListener().onComplete(new ActivityTrackingTask(this));

		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		searchType = intent.getIntExtra("EXTRA_DESTINATION_SEARCH_TYPE", 0);
		// Location tracking is offered only when the extra is present, whatever its value, and
		// only for departure searches.
		showLocationTracking = intent.hasExtra("EXTRA_SHOW_LOCATION_TRACKING") && searchType == 0;

		// Restores the search that was running before recreation; onServiceAvailable rebinds to
		// it.
		if (savedInstanceState != null && savedInstanceState.containsKey("STATE_SEARCH_ENGINE_META_DATA")) {
			this.searchMetaData = (SearchEngine.SearchExecutionMetaData) savedInstanceState.get("STATE_SEARCH_ENGINE_META_DATA");
		}
		
		this.handler = new Handler();

		this.placeSelector = new RecentPlaces(this);
		
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		searchBox = (EditText)findViewById(R.id.destination_search_box);
		searchBox.addTextChangedListener(this);
		searchBox.setOnFocusChangeListener(this);

		searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;

				// DONE and NEXT only hide the keyboard and consume the action. Other actions
				// return false, so default handling continues.
				switch (actionId) {
				case EditorInfo.IME_ACTION_DONE:
					dismissKeyboard();

					handled = true;
					break;
					
				case EditorInfo.IME_ACTION_NEXT:
					dismissKeyboard();

					handled = true;
					break;
				}

				return handled;
			}
		});

		focusThief = findViewById(R.id.focus_thief);
		// Moving focus away at start keeps the keyboard closed and the overlay hidden.
		searchBox.clearFocus();
		focusThief.requestFocus();

		// The layout's empty view was attached in initViews. Touching it hides the keyboard, and
		// returning false lets the touch continue.
		emptyView = listView.getEmptyView();
		emptyView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public final boolean onTouch(View v, MotionEvent event) {
				dismissKeyboard();

				return false;
			}
		});

		// placeStore is still null at this point, so the first pass always shows the recent list.
		updateResults();

		int titleResId;

		if (searchType == 0) {
			titleResId = R.string.airportsearch_title_from;
		}
		else {
			titleResId = R.string.airportsearch_title_to;
		}

		// The close action clears the text, which reruns updateResults, then finishes without
		// setting a result.
		getStateListener().onComplete(new ModalMenu(this, getSupportActionBar(), titleResId, new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				searchBox.setText("");
				dismissKeyboard();
				finish();
			}
		}, null));

		progressView = findViewById(R.id.destination_search_progress);

		listView.setDivider(null);
		// Returns false so the list still scrolls and clicks after the keyboard is hidden.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public final boolean onTouch(View v, MotionEvent event) {
				dismissKeyboard();

				return false;
			}
		});

		// Created here and bound in onStart; the engine becomes usable only in onServiceAvailable.
		locationService = new SearchServiceConnection(this);

    // Opening the database can fail, for example when storage is full. The error then shows dialog
    // 3200, and placeStore stays null.
    try {
      Database db = Sqlite3DatabaseBaseEntity.getConnectionProvider().open();
      this.placeStore = new PlaceStore(db);
      this.placeStore.attach(this);
    }
    catch (Exception e) {
      showDialog(3200);
      e.printStackTrace();
    }
	}

  /**
   * Only id 3200 builds a dialog; any other id returns null.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {

      // no space left on the device for the database
      case 3200:
        dialog =
            new AlertDialog.Builder(this).setTitle(R.string.database_nospace_title).setMessage(R.string.database_nospace_message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

              @Override
              public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
              }
            }).setCancelable(false).create();
        break;

    }
    return dialog;
  }

	@Override
	protected void onStart() {
		super.onStart();
		locationService.bind(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops results reaching a stopped activity without cancelling the search, so the binding
		// can be restored with the same uuid.
		if (searchEngine != null && searchMetaData != null) {
			searchEngine.unbindListener(searchMetaData.getExecutionUuid(), this);
		}
		locationService.unbind(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The spinner is hidden directly, leaving progressCount unchanged.
		if (autosuggestAdapter != null)
			autosuggestAdapter.cancel();
		progressView.setVisibility(View.GONE);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!analyticsSent) {
			if (searchType == 0) {
				AnalyticsEvents.trackEvent("FromAirportSearch");
			}
			else {
				AnalyticsEvents.trackEvent("ToAirportSearch");
			}
			
			analyticsSent = true;
		}
		
		updateResults();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	
	/**
	 * Trimmed, so "  l " has length 1 and is not searched in most locales.
	 */
	final String getSearchText() {
		return searchBox.getText().toString().trim();
	}
	
	/**
	 * Picks the list content for the current query. In a non-Chinese locale, "l" shows recent
	 * places and "lo" runs an autosuggest search; overlay visibility is refreshed either way.
	 */
	private void updateResults() {
		if (searchBox != null) {
			BaseAdapter newAdapter = null;
			String searchQuery = getSearchText();
			
			boolean shouldSearch = placeStore != null && shouldSearch(searchQuery);
			
			if (shouldSearch) {
				// Created lazily once and registered with the store that publishes matches into
				// it.
				if (autosuggestAdapter == null) {
					autosuggestAdapter = new AutosuggestAdapter(this);
					placeStore.setAdapter(autosuggestAdapter);
				}

				autosuggestAdapter.search(searchQuery);
				newAdapter = autosuggestAdapter;
			}
			else {
				// Cancels the engine search and forgets it, so onStop and onServiceAvailable no
				// longer act on it.
				if (searchEngine != null && searchMetaData != null) {
					searchEngine.cancelSearch(searchMetaData.getExecutionUuid());
					searchMetaData = null;
				}

				// placeStore cannot be null here, because the adapter is only created when it
				// exists.
				if (autosuggestAdapter != null) {
					autosuggestAdapter.cancel();
					placeStore.clear();
				}

				if (recentAdapter == null) {
					recentAdapter = new RecentPlacesAdapter(this);
				}

				newAdapter = recentAdapter;
				
				hideEmptyView();
			}

			// The adapter is replaced only when it changes, so typing more characters keeps the
			// same list.
			if (newAdapter != listView.getAdapter()) {
				listView.setAdapter(newAdapter);
			}
		}

		updateOverlay();
	}

	/**
	 * Minimum query length is 2, or 1 when the locale is zh-Hans or zh-Hant, compared
	 * case-insensitively. For example, "a" is false for "en" and true for "zh-Hant". hideProgress
	 * passes untrimmed text, so spaces count there.
	 */
	static boolean shouldSearch(String searchQuery) {
		boolean shouldSearch;
		// Chinese queries may be searched from a single character
		String language = AppSettings.getLocale();
		boolean isChinese = language.equalsIgnoreCase("zh-Hans") || language.equalsIgnoreCase("zh-Hant");
		
		if (!isChinese) {
			shouldSearch = searchQuery.length() >= 2;
		}
		else {
			shouldSearch = searchQuery.length() > 0;
		}
		
		return shouldSearch;
	}

	public void overlayClicked(final View v) {
		dismissKeyboard();
	}

	@Override
	public void onFocusChange(final View v, final boolean hasFocus) {
		// Only the search box's focus changes affect the overlay.
		switch(v.getId()) {

		case R.id.destination_search_box:
			updateOverlay();
			break;
		}
	}

	/**
	 * Hides the soft keyboard for the search box window, then moves focus to focusThief, which
	 * hides the overlay through onFocusChange.
	 */
	protected final void dismissKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
		searchBox.clearFocus();
		focusThief.requestFocus();
	}

	private void updateOverlay() {
		View overlay = findViewById(R.id.destination_search_overlay);

		if (overlay != null) {
			// The overlay is shown only while the box has focus and the recent list is displayed.
			if (searchBox.hasFocus() && listView.getAdapter() == recentAdapter) {
				overlay.setVisibility(View.VISIBLE);
			}
			else {
				overlay.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public final void onError(final ServerRequestException ex) {
		ex.printStackTrace();

		this.hideProgress();

		runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				errorReporter.showError(ex.getReason());
			}
		});
	}

	/**
	 * Lowers the counter without going below zero. At zero, it hides the spinner and, if the
	 * current text is searchable, reattaches the empty view. For example, two shows give a count
	 * of 2; the first hide leaves the spinner up, and the second hides it.
	 */
	final void hideProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				// Both the show and hide runnables lock the same view, so counter updates are
				// serialized.
				synchronized (progressView) {
					if (progressCount > 0) {
						progressCount--;
						String message = "progressIndicator :: " + "hide" + " :: " + "new progress count value : " + progressCount;
					}

					if (progressCount == 0) {
						if (shouldSearch(searchBox.getText().toString())) {
							if (emptyView != null) {
								emptyView.setVisibility(View.VISIBLE);
								listView.setEmptyView(emptyView);
							}
						}
						
						progressView.setVisibility(View.GONE);
					}
				}

			}
		});
	}

	@Override
	public final void onSearchResult(SearchResult searchResult, SearchEngine.SearchExecutionMetaData searchMetaData) {
        // The cast relies on accepts admitting only this class.
        final FuzzyPlaceSearchResult autosuggestResult = (FuzzyPlaceSearchResult)searchResult;

        if (searchActive) {
          if (autosuggestResult.getQuery().equalsIgnoreCase(getSearchText())) {
	          // Matches are built before posting, and only publishing touches the list on the UI
	          // thread.
	          final PlaceMatches item = placeStore.createMatches(autosuggestResult.getPlaces());
	
	          // Checked again after building the matches, so a query that changed meanwhile is
	          // dropped.
	          if (autosuggestResult.getQuery().equalsIgnoreCase(getSearchText())) {
	            runOnUiThread(new Runnable() {
	              @Override
	              public final void run() {
	                placeStore.publish(item);
	                hideProgress();
	              }
	            });
	          }
	          else {
	            hideProgress();
	          }
          }
          else {
            hideProgress();
          }
        }
	}

	@Override
	public final boolean accepts(Class searchResultClass) {
		// Requires the exact class, so subclasses are refused.
		return searchResultClass == FuzzyPlaceSearchResult.class;
	}

	/**
	 * Detaching the empty view keeps "no results" from showing while loading or while the recent
	 * list is up.
	 */
	final void hideEmptyView() {
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
			listView.setEmptyView(null);
		}
	}

	@Override
	public void onBackPressed() {

		if (autosuggestAdapter != null) {
			autosuggestAdapter.cancel();
		}

		// Logs an abandoned search with the result "noresult" and position 0, e.g.
		// "en_par_noresult_0".
		boolean isFrom = searchType == 0;
		String client = AppSettings.getLocale();
		String queryTaken = getSearchText();
		String searchResultTaken = "noresult";
		String positionTaken = "0";
		String messageTaken = client + "_" + queryTaken + "_" + searchResultTaken + "_" + positionTaken;
		UserContext userContext = DestinationSearchActivity.this.userContext;
		if (isFrom) {
			AnalyticsEvents.trackEvent("RouteBrowseDepartureBack");
		}
		else {
			AnalyticsEvents.trackEvent("RouteBrowseDestinationBack");
		}
		
		AnalyticsLogger.logEvent(UserContext.getCategory(userContext), "Autosuggest", messageTaken);
		
		HashMap<String, String> eventData = new HashMap<String, String>();
		eventData.put("ActivityName", DestinationSearchActivity.class.getSimpleName());
		
		int orientation = getResources().getConfiguration().orientation;
		String orientationText;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientationText = "Landscape";
		}
		else {
			orientationText = "Not Landscape";
		}
		
		eventData.put("Orientation", orientationText);
		AnalyticsEvents.trackEvent("HardwareBackPressed", eventData);
		
		// The default handling finishes without a result, so the caller sees a cancel.
		super.onBackPressed();
	}
	
	@Override
	public final void onServiceAvailable(SearchEngineProvider service) {
		searchEngine = service.getSearchEngine();

		String initialQuery = null;

		if(searchBox.getText() != null) {
			initialQuery = getSearchText();
		}
		
		if (searchMetaData != null) {
			searchEngine.bindListener(searchMetaData.getExecutionUuid(), this);
		}

		if(StringUtils.isEmpty(initialQuery) == false) {
			handler.postDelayed(new InitialSearchTask(this, initialQuery), 2000);
		}
	}

	/**
	 * Raises the counter and shows the spinner, hiding the empty view so "no results" does not
	 * appear while loading.
	 */
	void showProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				synchronized (progressView) {
					progressCount++;
					String message = "progressIndicator :: " + "show" + " :: " + "new progress count value : " + progressCount;
					
					progressView.setVisibility(View.VISIBLE);
					hideEmptyView();
				}
			}
		});
	}
}
