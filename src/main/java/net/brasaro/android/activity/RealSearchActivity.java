/*
 * Runs the flight search form. It settles on one Search object, taken from saved state, the
 * launching intent, the recent-search store or a new search to the current place. It mirrors that
 * object into the form cells, and it sends each cell's click to a picker activity whose result
 * onActivityResult folds back into the same object. The search service is bound in onStart and
 * unbound in onStop. A search can only be launched after onServiceAvailable has supplied the
 * engine, which is also when a search handed in from outside is run.
 */
package net.brasaro.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.solvito.android.dateFormatter.DateFormatType;
import com.solvito.android.sqlite3database.Sqlite3DatabaseAndroidConfiguration;
import com.solvito.android.ui.AutoResizeTextView;
import com.solvito.android.ui.PositionState;
import com.solvito.android.ui.RateAppDialog;
import com.solvito.android.ui.TextSizeSynchronizer;
import com.solvito.android.ui.TruncatableTextView;
import com.solvito.util.Logger;
import com.solvito.util.StringUtils;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.brasaro.android.AppSettings;
import net.brasaro.android.LastKnownLocationProvider;
import net.brasaro.android.LocaleAwareFormatter;
import net.brasaro.android.R;
import net.brasaro.android.RecentSearches;
import net.brasaro.android.RecentSearchManager;
import net.brasaro.android.SocialData;
import net.brasaro.android.activity.calendar.CalendarDatePickerActivity;
import net.brasaro.android.ads.AdChain;
import net.brasaro.android.ads.AdContainer;
import net.brasaro.android.ads.AdSingletons;
import net.brasaro.android.ads.ActionBarAdContainer;
import net.brasaro.android.ads.AdSlot;
import net.brasaro.android.ads.AdvertsFrameInflater;
import net.brasaro.android.ads.DfpAdProvider;
import net.brasaro.android.ads.FallbackAdProvider;
import net.brasaro.android.ads.ViewGroupAdContainer;
import net.brasaro.android.analytics.ActionBarEvents;
import net.brasaro.android.analytics.SearchEvents;
import net.brasaro.android.analytics.ScreenNames;
import net.brasaro.android.analytics.UserContext;
import net.brasaro.android.api.AnalyticsEvents;
import net.brasaro.android.api.AppConfiguration;
import net.brasaro.android.api.SearchEngine;
import net.brasaro.android.api.model.Filter;
import net.brasaro.android.api.model.Passengers;
import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;
import net.brasaro.android.api.socialskyscanner.SocialLogoutHandler;
import net.brasaro.android.service.SearchEngineProvider;
import net.brasaro.android.service.SearchServiceConnection;
import net.brasaro.android.ui.NavigationDrawer;
import net.brasaro.android.ui.PassengersSummary;
import net.brasaro.android.ui.dialog.DatabasePreparingDialog;
import net.brasaro.android.utility.ActionThrottle;
import net.brasaro.android.utility.IntentExtras;

import unnamed.ActivityTrackingTask;
import unnamed.BundleWrapper;
import unnamed.DeviceCapabilities;
import unnamed.DisplayUtils;
import unnamed.IntentWrapper;
import unnamed.LocationUpdater;
import unnamed.MenuController;
import unnamed.MultiWindowStack;
import unnamed.PageTracker;
import unnamed.PlaceUrls;
import unnamed.StorageUtils;
import unnamed.BackgroundAnimator;

/**
 * Also acts as a one-shot location listener that fills an empty origin, and as the listener told
 * when the search service becomes available.
 */
public class RealSearchActivity extends SkyscannerFragmentActivity implements LocationListener,
        SearchServiceConnection.ServiceListener {

    private static String LOG_TAG = Logger.buildTag("Skyscanner", RealSearchActivity.class);

    private static Search sharedSearch = null;
    /**
     * When true, both initialize and onResume start the background data load. It is static, so
     * every instance of the screen shares it.
     */
    static boolean startupTaskRequested = false;

    private CheckBox directFlightsCheckBox;
    /**
     * <p>A {@link SearchServiceConnection} is held to the search service while the screen is started.</p>
     */
    private SearchServiceConnection searchServiceConnection;
    /**
     * Null until onServiceAvailable; while it is null, executeSearch validates a search but never
     * launches it.
     */
    private SearchEngine searchEngine;
    private RecentSearchManager searchStore;
    /** The search we will see results from */
    protected Search search;
    /**
     * At most one load is kept here. startDataLoad cancels the previous task, onPause cancels and
     * clears it, and the task clears this field itself when it finishes.
     */
    private AsyncTask<Void, Void, Boolean> dataLoadTask;

    private ViewGroup adContainer;
    private AdContainer adPresenter;
    /**
     * Each picker-opening click and the search button go ahead only when this throttle grants
     * them, so a fast double tap does not start the same activity twice.
     */
    private final ActionThrottle clickGate = new ActionThrottle();
    /** View to highlight (once the window has been redrawn and when we have the focus) */
    private int pendingFocusViewId = -1;
    /**
     * Posts to the main thread; used to delay the cell highlight and to show the new-feature
     * dialog after focus handling returns.
     */
    private Handler handler = new Handler();
    /**
     * Captured when the activity is constructed. onResume compares it with the current setting and
     * restarts the screen when they differ.
     */
    private Locale currentLocale = AppSettings.getLocale();
    protected AppSettings sessionState;
    /**
     * Set whenever a storage dialog is built and saved in the instance state. When it is true
     * after recreation, initialize does not request the dialog again, because the framework
     * restores dialogs shown through showDialog.
     */
    private boolean displayingNoSpaceDialog = false;
    /**
     * Set by the quit buttons of the storage dialogs; onDestroy then ends the whole process.
     */
    private boolean exitOnDestroy = false;
    /**
     * A search supplied by the launching intent. It replaces the form's search in onStart and is
     * executed once in onServiceAvailable unless it is flagged as erroneous.
     */
    private Search externalSearch = null;
    private boolean externalSearchHasErrors = false;

    /**
     * When true at view load, the search cells are highlighted once and the flag is cleared.
     */
    private boolean fromRecentFavourite = false;
    /**
     * Set when a change to trip type, dates or places switched the cabin class. The next
     * refreshSearchViews shows a toast, highlights the passengers section and clears the flag.
     */
    private boolean cabinClassAutoUpdated = false;
    /**
     * Passed to pickers, analytics and the advert provider so that they attribute events to the
     * home screen.
     */
    private UserContext userContext = UserContext.Home;
    /**
     * Set after a search launches results and saved in the instance state; the next onResume
     * reloads the adverts and clears it.
     */
    private boolean refreshAdvert = false;

    @Override
    protected final void initialize(final Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        // On recreation the search, the dialog flag and the advert flag come from the bundle
        // written by onSaveInstanceState; otherwise the intent supplies the search.
        if (savedInstanceState != null) {
            displayingNoSpaceDialog = savedInstanceState.getBoolean("STATE_DISPLAYING_NO_SPACE_DIALOG", false);
            refreshAdvert = savedInstanceState.getBoolean("STATE_REFRESH_ADVERT", false);
            search = (Search) savedInstanceState.getSerializable("STATE_SEARCH");
        } else {
            Intent intent = getIntent();
            Search searchFromIntent = (Search) intent.getSerializableExtra("EXTRA_SEARCH_PARAMETERS");
            if (searchFromIntent != null) {
                // The favourite flag is read once and then cleared in the intent, so a recreation
                // does not highlight the cells again.
                fromRecentFavourite = intent.getBooleanExtra("EXTRA_FROM_RECENT_FAVOURITE", false);
                intent.putExtra("EXTRA_FROM_RECENT_FAVOURITE", false);
                // A search from the intent gets the filter kept by the multi-window stack, or an
                // empty Filter when the stack has none, so the filter set here is never null.
                Filter fromMultiWindowStack = MultiWindowStack.getInstance().getFilter();
                fromMultiWindowStack = (fromMultiWindowStack != null) ? fromMultiWindowStack : new Filter();
                searchFromIntent.setFilter(fromMultiWindowStack);
            }
            search = searchFromIntent;
        }

        // The refreshed settings are read later by onWindowFocusChanged, prepareSearch,
        // executeSearch and getDatePickerClass.
        sessionState = AppSettings.getRefreshedInstance();

        // A requested startup load runs at once. Otherwise, unless a storage dialog is already up
        // from before recreation, a database that is not installed leads to one of two storage
        // dialogs.
        if (startupTaskRequested) {
            startDataLoad();
        } else if (!displayingNoSpaceDialog) {
            Sqlite3DatabaseAndroidConfiguration config = (Sqlite3DatabaseAndroidConfiguration) Sqlite3DatabaseAndroidConfiguration.getInstance();
            if (!config.isInstalled()) {
                long availableBytes = StorageUtils.getInternalAvailableBytes();
                // The try-internal dialog is chosen only when internal storage is not yet allowed
                // and the free internal bytes exceed the required space. For example, 80 MB free
                // against 60 MB required offers internal storage. With 40 MB free, or with
                // internal storage already allowed, the quit-only dialog appears.
                showDialog((!config.isAllowInternalStorage()) && (availableBytes > Sqlite3DatabaseAndroidConfiguration.getRequiredSpace()) ?
                        3128 :
                        3127);

            }
        }

        searchStore = RecentSearches.getStore();

        // Fallback order when neither saved state nor the intent gave a search: first the store's
        // last search, then a new search to the current place.
        if (search == null) {
            search = searchStore.getLastSearch();
        }

        if (search == null) {
            search = Search.createToCurrentPlace();
        }

        // Runs after the fallbacks so that the origin check always has a search to work on.
        ensureOriginPlace();

        Bundle extras = this.getIntent().getExtras();
        // The external search is taken only on a fresh start, and its extra is removed so that a
        // later read of the intent does not pick it up again. The error flag stays in the extras.
        if (savedInstanceState == null && extras != null) {
            externalSearch = (Search) extras.getSerializable("EXTRA_SEARCH_FROM_EXTERNAL_SOURCE");
            externalSearchHasErrors = extras.getBoolean("EXTRA_SEARCH_HAS_ERRORS", false);
            getIntent().removeExtra("EXTRA_SEARCH_FROM_EXTERNAL_SOURCE");
        }

        // Created here but bound only in onStart.
        searchServiceConnection = new SearchServiceConnection(this);
    }

    /**
     * Make sure that the origin is set, falling back to the last known place.
     */
    private void ensureOriginPlace() {
        // Only an empty origin is filled. If it is still empty afterwards, onLocationChanged fills
        // it from the first location fix.
        if (search.getFrom() == null) {
            LastKnownLocationProvider provider = new LastKnownLocationProvider(
                    getApplicationContext());
            Place lastPlace = provider.getLastKnownPlace();
            search.setFrom(lastPlace);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Pending focus... kick off a highlight
        if (hasFocus && pendingFocusViewId != -1) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    BackgroundAnimator.create(getResources(), null).animateAll(RealSearchActivity.this.findViewById(pendingFocusViewId));
                    pendingFocusViewId = -1;
                }
            }, 200);
        }

        // The widget announcement is posted rather than shown inline, and the setting is dismissed
        // right after it, so the announcement appears once.
        if (hasFocus && sessionState.shouldShowWidgetNewFeature()) {
            handler.post(new Runnable() {
                public void run() {
                    showDialog(3129);
                    sessionState.dismissWidgetNewFeature();
                }
            });
        }
    }

    @Override
    protected final boolean isActionBarHomeEnabled() {
        return false;
    }

    @Override
    protected final String getActionBarTitle() {
        return "";
    }

    @Override
    public void onBackPressed() {
        // Back and menu presses are tracked under the home context before the default handling
        // runs.
        ActionBarEvents.trackBackClick(UserContext.Home);
        super.onBackPressed();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            ActionBarEvents.trackMenuClick(UserContext.Home);
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected final void loadActivityViews() {
        // The content view is set first so that the lookups below find their views.
        setContentView(R.layout.activity_search_drawer);
        super.loadActivityViews();

        passengersSummary = (PassengersSummary) findViewById(R.id.search_passengers_summary);
        swapButton =  (ImageButton) findViewById(R.id.search_button_swap);

        scrollView = (ScrollView) findViewById(R.id.search_scroll_view);
        destinationsCells = findViewById(R.id.search_destinations_cells);
        datesCells  = findViewById(R.id.search_dates_cells);
        passengersCells = findViewById(R.id.search_passengers_cells);
        fromAirportCell = findViewById(R.id.search_from_airport_cell);
        toAirportCell = findViewById(R.id.search_to_airport_cell);

        // On landscape tablets, the depart and return labels, and the two date values, are kept at
        // a shared text size.
        if (DisplayUtils.isLandscape(this) && DisplayUtils.isTablet(this)) {
            TextSizeSynchronizer.of((AutoResizeTextView) findViewById(R.id.search_depart_date_label), (AutoResizeTextView) findViewById(R.id.search_return_date_label));
            TextSizeSynchronizer.of((AutoResizeTextView) findViewById(R.id.search_depart_date), (AutoResizeTextView) findViewById(R.id.search_return_date));
        }

        returnToggle = (CheckBox) findViewById(R.id.search_return_toggle);
        directFlightsCheckBox = (CheckBox) findViewById(R.id.search_direct_flights_only);
        cabinClassText = (TextView) findViewById(R.id.search_cabin_class_choice);
        // Checking the box writes through to the search. When refreshSearchViews calls setChecked
        // with the same value, this listener does not fire again, since CompoundButton only
        // notifies on a real change.
        directFlightsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setDirectFlightsOnly(isChecked);
            }
        });

        // Phone adverts go into this inflated frame; tablets use the action bar instead, which is
        // loaded from onCreateOptionsMenu.
        adContainer = AdvertsFrameInflater.inflateFrame(this);
        loadAdvert();

        // Arriving from a recent favourite, or with an external search that had errors, highlights
        // the place, date, cabin and passenger cells; the favourite flag is then cleared.
        if (externalSearchHasErrors || fromRecentFavourite) {
            View cabinClassCell = findViewById(R.id.search_cabin_class_cell);
            View passengerCell = findViewById(R.id.search_passengers_cell);
            View departureCell = findViewById(R.id.search_depart_date_cell);
            View returnCell = findViewById(R.id.search_return_date_cell);
            BackgroundAnimator.create(getResources())
                    .animateAll(fromAirportCell, toAirportCell, departureCell, returnCell, cabinClassCell, passengerCell);
            fromRecentFavourite = false;
        }
    }

    private void loadAdvert() {

        // Phones only. Any previous presenter is hidden before a new one wraps the same frame, so
        // a reload after returning from results replaces the earlier one.
        if (!DisplayUtils.isTablet(this)) {

            if (adPresenter != null) {
                adPresenter.hide();
            }

            adPresenter = new ViewGroupAdContainer(adContainer);

            AdChain chain = AdSingletons.getDefaultSession().select(getStateListener(), this, UserContext.Home);
            attachAdvert(adPresenter, chain);
        }
    }

    private void loadActionBarAdvert() {
        if (DisplayUtils.isTablet(this)) {
            AdChain chain = AdSingletons.getDefaultSession().select(getStateListener(), this, UserContext.Home);

            // The action bar logo is swapped only on non-legacy devices whose advert chain is
            // active.
            if (!DeviceCapabilities.getInstance().isLegacyDevice() && chain.isActive()) {
                getSupportActionBar().setLogo(R.drawable.skyscanner_actionbar_home_icon);
            }

            adPresenter = new ActionBarAdContainer(getSupportActionBar(), this);
            attachAdvert(adPresenter, chain);
        }
    }

    /**
     * Adds the fallback slot and then the Dfp slot to the same presenter, then starts the chain.
     * The Dfp slot receives the current search and the screen name.
     */
    private void attachAdvert(AdContainer adPresenter, AdChain chain) {
        chain.add(new AdSlot(adPresenter, FallbackAdProvider.create(this)));
        chain.add(new AdSlot(adPresenter, DfpAdProvider.create(this, search, ScreenNames.getScreenName(userContext))));
        chain.start();
    }
    // Pass through to the search object
    protected final void setDirectFlightsOnly(boolean directOnly) {
        if (search != null) {
            search.setDirectFlightsOnly(directOnly);
            SearchEvents.trackDirectOnlyToggle(directOnly, userContext);
            refreshSearchViews();
        }
    }

    /**
     * These view fields are filled once in loadActivityViews and read by refreshSearchViews and
     * the click handlers.
     */
    private PassengersSummary passengersSummary;

    /** Scroll view that is scrolled back to the top when the search is reset */
    private ScrollView scrollView;

    /** Destination part of search */
    private View destinationsCells;
    /** Dates part of search */
    private View datesCells;
    /** Cabin & pax part of search */
    private View passengersCells;
    private View fromAirportCell;
    View toAirportCell;

    private CheckBox returnToggle;
    private TextView cabinClassText;
    private ImageButton swapButton;

    /*
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // The single-argument form forwards with an empty bundle; no case below reads the bundle.
        return onCreateDialog(id, new Bundle());
    }

    /*
     * @see android.app.Activity#onCreateDialog(int, android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        AlertDialog dialog = null;

        // Each id builds its own dialog; an id without a case returns null.
        switch (id) {

        // Missing origin or destination; requested by executeSearch.
        case 3123:
            dialog = new AlertDialog.Builder(this).setTitle(R.string.searchscreen_search_missingdestination_title)
                    .setMessage(R.string.searchscreen_search_missingdestination_message).setPositiveButton(R.string.journey_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            break;
        // Origin and destination share a parent place; requested by executeSearch.
        case 3124:
            dialog = new AlertDialog.Builder(this).setTitle(R.string.searchscreen_search_error_title)
                    .setMessage(R.string.searchscreen_search_error_samecity).setPositiveButton(R.string.journey_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            break;
        // Rating prompt requested from onStart; its buttons are relabelled in onPrepareDialog.
        case 3125:
            dialog = RateAppDialog.createRateDialog(this);
            dialog.setTitle(R.string.info_feedback_title);
            dialog.setMessage(getString(R.string.info_feedback_description_android));
            break;
        // Storage failure. Its only button finishes the screen and marks the process to exit in
        // onDestroy. The dialog is not cancelable, so the button is the only way out.
        case 3126:
            displayingNoSpaceDialog = true;
            dialog = new AlertDialog.Builder(this).setTitle(R.string.database_nospace_title).setMessage(R.string.database_nospace_message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            displayingNoSpaceDialog = false;
                            exitOnDestroy = true;
                            finish();
                        }
                    }).setCancelable(false).create();
            break;
        // Offered when internal storage is possible. The positive button starts the data load and
        // the negative button quits; both clear the dialog flag.
        case 3128:
            displayingNoSpaceDialog = true;
            long externalAvailable = StorageUtils.getExternalAvailableBytes();
            long dataAvailable = StorageUtils.getInternalAvailableBytes();
            // The message is filled with the internal-storage figure first and the external figure
            // second, each rounded up and given an MB suffix.
            String internalMB = StringUtils.roundUpString(StorageUtils.formatMegabytes(externalAvailable)) + "MB";
            String killMB = StringUtils.roundUpString(StorageUtils.formatMegabytes(dataAvailable)) + "MB";
            String message = getResources().getString(R.string.database_tryinternal_message);
            message = String.format(message, killMB, internalMB);

            dialog = new AlertDialog.Builder(this).setTitle(R.string.database_tryinternal_title).setMessage(message)
                    .setPositiveButton(R.string.filters_error_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            displayingNoSpaceDialog = false;
                            dialog.dismiss();
                            startDataLoad();
                        }
                    }).setNegativeButton(R.string.database_nospace_quit, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            exitOnDestroy = true;
                            displayingNoSpaceDialog = false;
                            finish();
                        }
                    }).setCancelable(false).create();
            break;
        // Not enough space: the only button is quit, which finishes the screen and marks the
        // process to exit.
        case 3127:

            displayingNoSpaceDialog = true;
            long extStorage = StorageUtils.getExternalAvailableBytes();
            long dataStorage = StorageUtils.getInternalAvailableBytes();
            String extMB = StringUtils.roundUpString(StorageUtils.formatMegabytes(extStorage)) + "MB";
            String dataMB = StringUtils.roundUpString(StorageUtils.formatMegabytes(dataStorage)) + "MB";
            String detailedMessage = String.format(getResources().getString(R.string.database_nospace_detailed_message), dataMB,
                    extMB);

            dialog = new AlertDialog.Builder(this).setTitle(R.string.database_nospace_title).setMessage(detailedMessage)
                    .setNegativeButton(R.string.database_nospace_quit, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            exitOnDestroy = true;
                            displayingNoSpaceDialog = false;
                            finish();
                        }
                    }).setCancelable(false).create();
            break;
        // Widget announcement. Tapping the layout, the OK button or the link closes it, and the
        // link also opens the forum page for the user's language and country.
        case 3129:
            final View newFeatureDialogLayout = View.inflate(this, R.layout.widget_newfeature_dialog, null);

            final View.OnClickListener dismissClickListener = new View.OnClickListener() {
                public void onClick(View v) {
                    dismissDialog(3129);
                }
            };
            newFeatureDialogLayout.setOnClickListener(dismissClickListener);

            TextView newFeatureUrlView = (TextView)newFeatureDialogLayout.findViewById(R.id.widget_new_feature_url);
            String newFeatureUrl = newFeatureUrlView.getText().toString();
            // The link text is made bold and given a clickable span whose own click does nothing;
            // opening the page is left to the view's click listener below.
            SpannableString spannable = new SpannableString(newFeatureUrl);
            spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, newFeatureUrl.length(), 0);
            spannable.setSpan(new ClickableSpan() {
                public void onClick(View view) {
                    // Clicks are handled by the view's own listener
                }
            }, 0, newFeatureUrl.length(), 0);
            newFeatureUrlView.setText(spannable, TextView.BufferType.SPANNABLE);
            newFeatureUrlView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);

                    final String userLanguageCode = LocaleAwareFormatter.getLanguageCode();
                    final String userCountryCode = LocaleAwareFormatter.getCountryCode();
                    // The forum address is looked up from the language and country codes at click
                    // time, not when the dialog is built.
                    final String widgetInfo = SocialData.findLink(userLanguageCode, userCountryCode).getForumUrl();

                    final String languageMessage = "userLanguageCode = " + userLanguageCode;
                    final String countryMessage = "userCountryCode = " + userCountryCode;
                    final String widgetMessage = "widgetInfo = " + widgetInfo;

                    intent.setData(Uri.parse(widgetInfo));
                    startActivity(intent);

                    dismissDialog(3129);
                }
            });

            dialog = new AlertDialog.Builder(this)
                    .setView(newFeatureDialogLayout)
                    .setPositiveButton(R.string.journey_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reuses the layout's dismiss listener; that listener ignores its view
                            // argument, so null is passed.
                            dismissClickListener.onClick(null);
                        }
                    })
                    .create();
            break;
            // Requested by executeSearch when it is given no search.
            case 3130:
            dialog = new AlertDialog.Builder(this)
                    .setTitle("Search Error")
                    .setMessage("Unable to determine the search parameters from the link.")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).create();
            break;
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog d) {
        switch(id){
            // Managed dialogs are created once and reused, so the rating dialog's positive and
            // neutral buttons are relabelled each time before it shows.
            case 3125:
                // relabel the dialog's buttons
                ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                        .setText(getString(R.string.searchresults_yes));
                ((AlertDialog) d).getButton(DialogInterface.BUTTON_NEUTRAL)
                        .setText(getString(R.string.searchresults_no));
                break;
            default:
                super.onPrepareDialog(id, d);
                break;
        };
    };

    /**
     * Cancels any running load without interrupting its thread, then starts a fresh task.
     * onPostExecute clears the field so that a finished task is not cancelled later.
     */
    private void startDataLoad() {
        if (dataLoadTask != null) {
            dataLoadTask.cancel(false);
        }

        dataLoadTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return Boolean.FALSE;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                dataLoadTask = null;
            }
        };

        // Started through the instrumentation wrapper with an empty parameter array.
        AsyncTaskInstrumentation.execute(dataLoadTask, new Void[0]);
    }

    /*
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These three values are the ones initialize reads back on recreation.
        outState.putBoolean("STATE_DISPLAYING_NO_SPACE_DIALOG", displayingNoSpaceDialog);
        outState.putBoolean("STATE_REFRESH_ADVERT", refreshAdvert);
        outState.putSerializable("STATE_SEARCH", search);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A reset request relaunches SearchActivity with the same extras, clears the reset flag so
        // the new screen does not repeat the relaunch, and finishes this one.
        if (intent.getBooleanExtra("EXTRA_RESET_STACK", false)) {
            Intent resetIntent = new Intent(RealSearchActivity.this, SearchActivity.class);
            new IntentExtras();
            IntentExtras.copyExtras(intent.getExtras(), resetIntent);
            resetIntent.putExtra("EXTRA_RESET_STACK", false);
            startActivity(resetIntent);
            finish();
        } else if((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            MultiWindowStack.getInstance().addIntent(getIntent());
        }

        // The page tracking, multi-window menu, menu and navigation drawer helpers are handed to
        // the state listener before the base onCreate runs.
        getStateListener().onComplete(new ActivityTrackingTask(RealSearchActivity.this) {

            @Override
            public final void trackPageView() {
                super.trackPageView();
                // Page views are reported under the root path.
                PageTracker.getInstance().trackPage("/");
            }

            @Override
            public final void applyCampaignTracking(BundleWrapper savedInstanceState,
                    IntentWrapper intent) {

                com.google.analytics.tracking.android.k.a().a((Context) RealSearchActivity.this);

                Bundle extras = RealSearchActivity.this.getIntent().getExtras();
                // A non-blank campaign name takes precedence; the referral address is used only
                // when no campaign name is present, and blank values are ignored.
                if (extras != null) {

                    String campaignName = extras.getString("EXTRA_CAMPAIGN_PARAMETER");

                    if (!StringUtils.isBlank(campaignName)) {
                        com.google.analytics.tracking.android.k.b()
                                .f(campaignName);
                    } else {
                        String referralUrl = extras.getString("EXTRA_REFERRER_PARAMETER");
                        if (!StringUtils.isBlank(referralUrl)) {
                            com.google.analytics.tracking.android.k.b()
                                    .e(referralUrl);
                        }
                    }
                }

            }
        });

        getStateListener().onComplete(new MultiWindowMenuHandler(this, MultiWindowStack.getInstance()));
        getStateListener().onComplete(new MenuController(this));
        getStateListener().onComplete(new NavigationDrawer(this, getSupportActionBar(), R.string.menu_search));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bound here and unbound in onStop; onServiceAvailable follows once the connection is up.
        searchServiceConnection.bind(this);

        // Recorded on each start while a storage dialog is pending.
        if (displayingNoSpaceDialog) {
            AnalyticsEvents.trackEvent("NoValidDatabase");
        }

        // Launch stats are updated, and the rating prompt considered, only in supported
        // marketplaces. shouldShowPrompt decides from the stats and this position state.
        if (AppConfiguration.isSupportedMarketplace()) {
            RateAppDialog.updateLaunchStats(this);
            PositionState positionState = new PositionState();
            positionState.reset();
            positionState.endX = 5;
            positionState.startX = 1;

            if (RateAppDialog.shouldShowPrompt(this, positionState)) {
                showDialog(3125);
            }
        }

        // An external search replaces the current one. Otherwise a null search becomes a new
        // Search built from the store's last search, or a new search to the current place, and an
        // existing search has its places refreshed.
        if (externalSearch != null) {
            search = externalSearch;
        } else {
            Search lastSearch = searchStore.getLastSearch();
            if (search == null && lastSearch != null) {
                search = new Search(lastSearch);
            } else if (search == null) {
                search = Search.createToCurrentPlace();
            } else {
                search.refreshPlaces();
            }
        }

        Intent intent = getIntent();
        // Re-read on each start and cleared in the intent, as in initialize.
        fromRecentFavourite = intent.getBooleanExtra("EXTRA_FROM_RECENT_FAVOURITE", false);
        intent.putExtra("EXTRA_FROM_RECENT_FAVOURITE", false);

        // The stack's filter is applied again, defaulting to an empty Filter.
        Filter fromMultiWindowStack = MultiWindowStack.getInstance().getFilter();
        fromMultiWindowStack = (fromMultiWindowStack != null) ? fromMultiWindowStack : new Filter();
        search.setFilter(fromMultiWindowStack);

        // The intent, now carrying the current search, is handed to the stack's updateIntent.
        Intent updatedIntent = getIntent();
        updatedIntent.putExtra("EXTRA_SEARCH_PARAMETERS", search);
        MultiWindowStack.getInstance().updateIntent(updatedIntent);
    }

    /*
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // On every resume, dates are refreshed and the origin re-checked, then stored searches are
        // reloaded and pruned before the form is repainted. Picker results arrive in
        // onActivityResult before onResume, so this repaint also shows them.
        search.refreshDates();
        ensureOriginPlace();
        searchStore.load();
        searchStore.removeInvalid();
        refreshSearchViews();

        // Register to receive location updates
        if (Sqlite3DatabaseAndroidConfiguration.getInstance().isInstalled()) {
            String provider = LocationUpdater.getProvider(getApplicationContext());
            if (!StringUtils.isBlank(provider)) {
                LocationUpdater.requestUpdates(getApplicationContext(), provider, 0L, RealSearchActivity.this);
            }
        }

        // A language change made while the screen was away restarts the screen with the same
        // intent and no transition animation, then records the new locale.
        if (!currentLocale.equals(AppSettings.getLocale())) {
            Intent intent = getIntent();
            overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            overridePendingTransition(0, 0);
            startActivity(intent);
            currentLocale = AppSettings.getLocale();
        }

        // Run the startup data load if it was requested
        if (startupTaskRequested) {
            startDataLoad();
        }

        // Resets filters here unless the settings keep them.
        prepareSearch(search);

        // After a search has launched results, both adverts are reloaded on return. Each checks
        // the device type, so on any device only one of them acts.
        if (refreshAdvert) {
            loadAdvert();
            loadActionBarAdvert();
            refreshAdvert = false;
        }

        final FlexibleDateSkyscanner departureDate = search.getDepartureDate();
        if (departureDate != null) {
            departureDate.toString();
        }
    }

    /*
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        // Stops the load, closes the database-preparing dialog, stops location updates, and saves
        // the recent searches only if they changed.
        if (dataLoadTask != null) {
            dataLoadTask.cancel(false);
            dataLoadTask = null;
        }
        getDialogLifecycle().onDismiss(DatabasePreparingDialog.key);

        LocationUpdater.removeUpdates(getApplicationContext(), RealSearchActivity.this);
        searchStore.saveIfDirty();
        super.onPause();
    }

    /*
     * @see android.app.Activity#onStop()
     */
    @Override
    public void onStop() {
        super.onStop();
        // Matches the bind in onStart.
        searchServiceConnection.unbind(this);
    }

    /*
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set by the storage dialogs' quit buttons; the process is ended after finalization, not
        // just the screen.
        if (exitOnDestroy) {
            System.runFinalization();
            System.exit(0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Tablets load their action bar advert once the options menu is created.
        loadActionBarAdvert();
        return true;
    }

    /**
     * Click Handler for From Airport button
     * @param v Button Source of click
     */
    public void onClickFromAirport(final View v) {
        if (clickGate.tryAcquire()) {
            Intent intent = new Intent(RealSearchActivity.this, DestinationSearchActivity.class);
            // Type 0 asks the picker for an origin; request code 1 routes the result to the origin
            // branch of onActivityResult.
            intent.putExtra("EXTRA_DESTINATION_SEARCH_TYPE", 0);
            intent.putExtra("EXTRA_USER_CONTEXT", userContext);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Click Handler for To Airport button
     * @param v Button Source of click
     */
    public void onClickToAirport(final View v) {
        if (clickGate.tryAcquire()) {
            Intent intent = new Intent(RealSearchActivity.this, DestinationSearchActivity.class);
            // Type 1 with request code 2 selects the destination branch.
            intent.putExtra("EXTRA_DESTINATION_SEARCH_TYPE", 1);
            intent.putExtra("EXTRA_USER_CONTEXT", userContext);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Swaps origin and destination and highlights both cells
     * @param v
     */
    public void onClickSwapDestinations(final View v) {
        // The origin cell is repainted and animated first. The destination repaint and its
        // animation are in the runnable handed to the origin cell's animator.
        SearchEvents.trackSwitchDestinations(userContext);
        Runnable after = new Runnable() {
            public void run() {
                setPlaceText(R.id.search_to_airport, search.getTo());
                BackgroundAnimator.create(getResources(), null).animateAll(toAirportCell);
            }
        };
        search.swapPlaces();
        setPlaceText(R.id.search_from_airport, search.getFrom());
        BackgroundAnimator.create(getResources(), after).animateAll(fromAirportCell);
    }

    /**
     * @param v
     */
    @SuppressWarnings("unchecked")
    public void onClickDepartDate(final View v) {
        if (clickGate.tryAcquire()) {
            Intent intent = new Intent(RealSearchActivity.this, getDatePickerClass());
            // Leg 0 with request code 3 is the departure. For a round trip, the return date goes
            // along as the reference date.
            intent.putExtra("EXTRA_DATE_PICKER_LEG", 0);
            intent.putExtra("EXTRA_USER_CONTEXT", userContext);
            intent.putExtra("EXTRA_INITIAL_DATE", (Serializable) search.getDepartureDate());
            if (search.isRoundTrip()) {
                intent.putExtra("EXTRA_REFERENCE_DATE", (Serializable) search.getReturnDate());
            }
            startActivityForResult(intent, 3);
        }
    }

    /**
     * Click handler for return date button
     * @param v
     */
    @SuppressWarnings("unchecked")
    public void onClickReturnDate(final View v) {
        if (clickGate.tryAcquire()) {
            Intent intent = new Intent(RealSearchActivity.this, getDatePickerClass());
            // Leg 1 with request code 4 is the return, with the departure date as its reference.
            intent.putExtra("EXTRA_DATE_PICKER_LEG", 1);
            intent.putExtra("EXTRA_USER_CONTEXT", userContext);
            intent.putExtra("EXTRA_INITIAL_DATE", (Serializable) search.getReturnDate());
            intent.putExtra("EXTRA_REFERENCE_DATE", (Serializable) search.getDepartureDate());
            startActivityForResult(intent, 4);
        }
    }

    /**
     * Passenger count button click
     * @param v
     */
    public void onClickPassengers(final View v) {
        if (clickGate.tryAcquire()) {
            Intent intent = new Intent(RealSearchActivity.this, PassengerPickerActivity.class);
            // Counts go in the order adults, children, infants; onActivityResult reads the chosen
            // array back in the same order.
            int[] passengers = new int[] { search.getPassengers().getAdults(), search.getPassengers().getChildren(),
                    search.getPassengers().getInfants() };
            intent.putExtra("PASSENGER_PICKER_PASSENGER_ARRAY_EXTRA", passengers);
            intent.putExtra("EXTRA_USER_CONTEXT", userContext);
            startActivityForResult(intent, 5);
        }
    }

    /**
     * Click handler for return toggle
     * @param v
     */
    public void onClickReturnToggle(final View v) {
        // The cell and the checkbox share this handler. The checkbox toggles itself on click, so
        // only a click from elsewhere toggles it by hand.
        if (v != returnToggle) {
            returnToggle.toggle();
        }

        // Switching the trip type may change the cabin class inside the search; such a change is
        // flagged for the toast in refreshSearchViews.
        Search.CabinClass previousCabinClass = search.getCabinClass();
        search.setRoundTrip(returnToggle.isChecked());

        if (previousCabinClass != search.getCabinClass()) {
            cabinClassAutoUpdated = true;
        }

        SearchEvents.trackOnewayToggle(returnToggle.isChecked(), userContext);
        refreshSearchViews();
    }

    public void onClickCabinClass(View v) {
        if (clickGate.tryAcquire()) {
            Intent intent = new Intent(RealSearchActivity.this, ClassSelectorActivity.class);
            // The picker gets the whole search; request code 9 brings back the chosen cabin class.
            intent.putExtra("EXTRA_SEARCH_OBJECT", search);
            startActivityForResult(intent, 9);
        }
    }

    /**
     * Perform search by clicking on the submit button
     * @param v
     */
    public void onClickSearch(final View v) {
        if (clickGate.tryAcquire()) {
            executeSearch(search);
        }
    }

    private void executeSearch(final Search search) {

        // Checks run in this order: no search, then missing origin or destination, then a shared
        // parent place. Only a search that passes all three is launched.
        if (search == null) {
            showDialog(3130);
        } else if (search.getFrom() == null || search.getTo() == null) {
            showDialog(3123);

            // A missing destination is filled with the current place after the dialog is
            // requested, and the form is repainted.
            if (search.getTo() == null) {
                search.setTo(Place.getCurrent());
                refreshSearchViews();
            }
        } else if (search.getFrom().isSameParent(search.getTo())) {
            showDialog(3124);
        } else {
            Map<String, String> _params = new HashMap<String, String>();
            _params.put("From", search.getFrom().getCode());
            _params.put("To", search.getTo().getCode());
            AnalyticsEvents.track("Search", _params);
            // Analytics get the origin and destination codes, and the expired flag is cleared
            // before launch.
            sessionState.clearCurrentSearchExpired();

            prepareSearch(search);

            // Without a bound engine, a search that passed validation is not launched;
            // onServiceAvailable runs an external search once binding completes.
            if (searchEngine != null) {
                SearchEngine.SearchExecutionMetaData searchExecutionMetaData = searchEngine.searchBrowse(search, null);
                Intent intent;

                // The stage after searchBrowse picks the next screen. The three browse stages go
                // to destination browsing, the calendar stage to calendar browsing, and every
                // other stage to itinerary results.
                switch (search.getCurrentStage()) {
                    case BrowseDestinationAirport:
                    case BrowseOriginAirport:
                    case BrowseDestinationCountry:
                        intent = new Intent(RealSearchActivity.this, DestinationBrowseActivity.class);
                        intent.putExtra("EXTRA_SEARCH_PARAMETERS", search);
                        intent.putExtra("EXTRA_SEARCH_EXECUTION_METADATA", searchExecutionMetaData);
                        break;
                    case BrowseCalendar:
                        intent = new Intent(RealSearchActivity.this, CalendarBrowseActivity.class);
                        intent.putExtra("EXTRA_SEARCH_EXECUTION_METADATA", searchExecutionMetaData);
                        // For the calendar, a non-flexible-dates search stored on this screen's
                        // intent replaces this.search, is written back to the intent, and is sent
                        // in place of the parameter. The back-to-itineraries parcel is passed
                        // through when present.
                        Intent timelineIntent = getIntent();
                        if (timelineIntent != null) {
                            Serializable searchNonFlexibleDates = timelineIntent.getSerializableExtra("EXTRA_TIMELINE_SEARCH_NON_FLEXIBLE_DATES");

                            if (searchNonFlexibleDates != null) {
                                this.search = (Search) searchNonFlexibleDates;
                                timelineIntent.putExtra("EXTRA_SEARCH_PARAMETERS", (Serializable) this.search);
                                intent.putExtra("EXTRA_SEARCH_PARAMETERS", searchNonFlexibleDates);
                            } else {
                                intent.putExtra("EXTRA_SEARCH_PARAMETERS", search);
                            }

                            Parcelable timelineReturnToItineraries = timelineIntent.getParcelableExtra("EXTRA_BACK_TO_ITINERARIES");
                            if (timelineReturnToItineraries != null) {
                                intent.putExtra("EXTRA_BACK_TO_ITINERARIES", timelineReturnToItineraries);
                            }
                        }

                        break;
                    default:
                        intent = new Intent(RealSearchActivity.this, ItineraryResultsActivity.class);
                        intent.putExtra("EXTRA_SEARCH_PARAMETERS", search);
                        intent.putExtra("EXTRA_SEARCH_EXECUTION_METADATA", searchExecutionMetaData);
                        break;
                }

                // Flags an advert reload for the next onResume, records the intent in the
                // multi-window stack, starts it, and adds the search to the recent store.
                refreshAdvert = true;

                MultiWindowStack.getInstance().addIntent(intent);
                startActivity(intent);
                searchStore.addSearch(search, SocialLogoutHandler.create(this));
            }
        }
    }

    private void prepareSearch(Search search) {
        // When filters are not kept between searches, the filter is reset but the direct-flights
        // choice survives. For example, a search with direct-only set comes out with a fresh
        // filter and direct-only still true.
        if (!sessionState.isPersistFilters()) {
            boolean directFlightsOnly = search.isDirectFlightsOnly();
            search.resetFilter();

            if (directFlightsOnly) {
                search.setDirectFlightsOnly(true);
            }
        }
    }

    @Override
    public void onActivityResult(int requestType, int resultCode, Intent data) {
        // The cabin class before any change is captured so that each branch can detect an
        // automatic switch.
        Search.CabinClass previousCabinClass = this.search.getCabinClass();

        switch (requestType) {

            // Return date chosen: it is tracked and stored, then the dates are reconciled, keeping
            // the return.
            case 4:
                if (resultCode == RESULT_OK) {
                    FlexibleDateSkyscanner newDate = (FlexibleDateSkyscanner) data
                            .getSerializableExtra("EXTRA_CHOSEN_DATE");
                    trackDateChoice(newDate, "ReturnDateAny", "ReturnDateMonth");
                    this.search.setReturnDate(newDate);
                    updateReturnDateSelection(true);
                    onCabinClassChanged(previousCabinClass, this.search.getCabinClass());
                }
                break;
            // Departure chosen: the departure is kept and the return is moved if the two conflict.
            case 3:
                if (resultCode == RESULT_OK) {
                    FlexibleDateSkyscanner newDate = (FlexibleDateSkyscanner) data
                            .getSerializableExtra("EXTRA_CHOSEN_DATE");
                    trackDateChoice(newDate, "DepartDateAny", "DepartDateMonth");
                    this.search.setDepartureDate(newDate);
                    updateReturnDateSelection(false);
                    onCabinClassChanged(previousCabinClass, this.search.getCabinClass());
                }
                break;
            case 5:
                if (resultCode == RESULT_OK) {
                    // The array must hold at least three counts, in the order adults, children,
                    // infants; a shorter or missing array leaves the passengers unchanged.
                    int[] passengerCounts = data.getIntArrayExtra("EXTRA_CHOSEN_PASSENGERS");
                    if (passengerCounts != null && passengerCounts.length >= 3) {
                        this.search.setPassengers(new Passengers(passengerCounts[0], passengerCounts[1],
                                passengerCounts[2]));
                    }
                }
                break;
            case 9:
                // -1 is Activity.RESULT_OK.
                if (resultCode == -1) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // The pick is tracked only when it differs from the previous class, but it
                        // is stored either way.
                        Search.CabinClass selected = (Search.CabinClass) bundle.get("EXTRA_CABIN_CLASS");
                        if (selected != previousCabinClass) {
                            SearchEvents.trackCabinClass(selected, userContext);
                        }
                        this.search.setCabinClass(selected);
                    }
                }
                break;
            case 1:
                if (resultCode == -1) {
                    Bundle bundle = data.getExtras();
                    // The first key present wins, in this order: place id, country id, anywhere,
                    // everywhere. A negative or absent id leaves the origin unchanged, and
                    // everywhere sets the current place.
                    if (bundle.containsKey("EXTRA_PLACE_ID")) {
                        long id = data.getLongExtra("EXTRA_PLACE_ID", -1L);
                        if (id > -1) {
                            this.search.setFrom(Place.findById(id));
                        }
                    } else if (bundle.containsKey("EXTRA_COUNTRY_ID")) {
                        long id = data.getLongExtra("EXTRA_COUNTRY_ID", -1L);
                        if (id > -1) {
                            AnalyticsEvents.trackEvent("FronCountry");
                            this.search.setFrom(Place.findById(id));
                        }
                    } else if (bundle.containsKey("EXTRA_ANYWHERE")) {
                        long id = data.getLongExtra("EXTRA_ANYWHERE", -1L);
                        if (id > -1) {
                            this.search.setFrom(Place.findByOid(id));
                        }
                    } else if (bundle.containsKey("EXTRA_EVERYWHERE")) {
                        this.search.setFrom(Place.getCurrent());
                    }

                    onCabinClassChanged(previousCabinClass, this.search.getCabinClass());
                }
                break;
            case 2:
                if (resultCode == -1) {
                    Bundle bundle = data.getExtras();
                    // Same key order as the origin branch, with its own analytics events.
                    if (bundle.containsKey("EXTRA_PLACE_ID")) {
                        long id = data.getLongExtra("EXTRA_PLACE_ID", -1L);
                        if (id > -1) {
                            this.search.setTo(Place.findById(id));
                        }
                    } else if (bundle.containsKey("EXTRA_COUNTRY_ID")) {
                        long id = data.getLongExtra("EXTRA_COUNTRY_ID", -1L);
                        if (id > -1) {
                            AnalyticsEvents.trackEvent("ToCountry");
                            this.search.setTo(Place.findById(id));
                        }
                    } else if (bundle.containsKey("EXTRA_ANYWHERE")) {
                        long id = data.getLongExtra("EXTRA_ANYWHERE", -1L);
                        if (id > -1) {
                            this.search.setTo(Place.findByOid(id));
                        }
                    } else if (bundle.containsKey("EXTRA_EVERYWHERE")) {
                        AnalyticsEvents.trackEvent("ToEverywhere");
                        this.search.setTo(Place.getCurrent());
                    }

                    onCabinClassChanged(previousCabinClass, this.search.getCabinClass());
                }
                break;
            case 8:
                // Bit 0 of the result code flags an error in the external search; for example, 3
                // has it set and 2 does not.
                boolean errorOccurredWhenProcessingExternalSearch = (resultCode & 1) != 0;
                if (errorOccurredWhenProcessingExternalSearch) {

                    // On error, the form is reset to a new search to the current place. That
                    // search is stored back in the intent and repainted, the view scrolls to the
                    // top, and all three sections are highlighted.
                    this.search = Search.createToCurrentPlace();

                    Search defaultSearch = this.search;

                    new Search(this.search);

                    this.search = new Search(defaultSearch);
                    getIntent().putExtra("EXTRA_SEARCH_PARAMETERS", (Serializable) this.search);
                    refreshSearchViews();

                    // Scrolls only when the view is not already at the top.
                    if(scrollView.getScrollY() > 0) {
                        scrollView.smoothScrollTo(0, 0);
                    }
                    BackgroundAnimator.create(getResources()).animateAll(destinationsCells);
                    BackgroundAnimator.create(getResources()).animateAll(datesCells);
                    BackgroundAnimator.create(getResources()).animateAll(passengersCells);
                }

                break;

        }
    }

    /**
     * Only a change that lands on Economy counts as automatic. For example, Business to Economy
     * sets the flag, while Economy to Business does not.
     */
    private void onCabinClassChanged(Search.CabinClass previousCabinClass, Search.CabinClass newCabinClass) {
        if (newCabinClass != previousCabinClass
                && newCabinClass == Search.CabinClass.Economy) {
            cabinClassAutoUpdated = true;
        }
    }

    /**
     * Emits the anytime event or the month event according to the date's window; any other window
     * emits nothing.
     */
    private static void trackDateChoice(final FlexibleDateSkyscanner date, final String dateAnyEvent,
            final String dateMonthEvent) {

        if (date.getWindow() == FlexibleDateSkyscanner.FlexibleWindow.WindowAnytime) {
            AnalyticsEvents.trackEvent(dateAnyEvent);
        }
        if (date.getWindow() == FlexibleDateSkyscanner.FlexibleWindow.WindowMonth) {
            AnalyticsEvents.trackEvent(dateMonthEvent);
        }
    }

    /**
     * Dates are reconciled first, keeping the departure, so that the cells show corrected values.
     */
    private void refreshSearchViews() {
        updateReturnDateSelection(false);
        setPlaceText(R.id.search_from_airport, search.getFrom());
        setPlaceText(R.id.search_to_airport, search.getTo());
        setDateText(R.id.search_depart_date, search.getDepartureDate());
        cabinClassText.setText(search.getCabinClass().getStringId());

        // The auto-update notice is shown once for each time the flag is set.
        if (cabinClassAutoUpdated) {
            Toast.makeText(this, getString(R.string.activity_searchscreen_cabinclass_auto_update), Toast.LENGTH_LONG).show();
            BackgroundAnimator.create(getResources()).animateAll(passengersCells);
            cabinClassAutoUpdated = false;
        }

        Place dest = search.getTo();
        // The swap button is disabled when the destination has node type 17; a null destination
        // leaves it enabled.
        boolean disableSwap = dest != null && dest.getNodeType() == 17;

        swapButton.setEnabled(!disableSwap);

        directFlightsCheckBox.setChecked(search.isDirectFlightsOnly());
        (findViewById(R.id.search_direct_flights_only_label)).setEnabled(search.isDirectFlightsOnly());

        passengersSummary.setPassengers(search.getPassengers());
        returnToggle.setChecked(search.isRoundTrip());

        ViewGroup returnDateCell = (ViewGroup) findViewById(R.id.search_return_date_cell);
        TextView returnDateView = (TextView) findViewById(R.id.search_return_date);
        // A one-way search disables the return cell and blanks its text; the return date stored in
        // the search is left as it is.
        if (returnToggle.isChecked()) {
            returnDateCell.setEnabled(true);
            setDateText(R.id.search_return_date, search.getReturnDate());
        } else {
            returnDateCell.setEnabled(false);
            returnDateView.setText("");
        }
    }

    private void setDateText(int id, FlexibleDateSkyscanner date) {
        // A null date blanks the cell; otherwise the date is formatted with the any-day string as
        // its fallback.
        if (date == null) {
            setTextById(id, null);
        } else {
            setTextById(id, date.formatWithFallback(this, R.string.searchscreen_date_anyday,
                    DateFormatType.DateFormatTypeEEEddMMMyyyy));
        }
    }

    /**
     * When the search reports its dates invalid, one date is overwritten by the other. Example:
     * with the departure five days after the return, passing true copies the return date into the
     * departure and highlights the departure cell. Passing false copies the departure into the
     * return and highlights the return cell only on a round trip.
     */
    private void updateReturnDateSelection(boolean userJustSwappedDatesWithPrevious) {
        if (!search.areDatesValid()) {
            if (userJustSwappedDatesWithPrevious) {
                // Return comes BEFORE depart: move the departure date to the return date
                search.setDepartureDate(search.getReturnDate());
                pendingFocusViewId = R.id.search_depart_date_cell;
            } else {
                // Depart comes AFTER return: move the return date to the departure date
                search.setReturnDate(search.getDepartureDate());
                if (search.isRoundTrip()) {
                    pendingFocusViewId = R.id.search_return_date_cell;
                }
            }
        }
    }

    /**
     * Missing views are skipped, and null text becomes an empty string.
     */
    private void setTextById(int id, CharSequence text) {
        TextView view = (TextView) findViewById(id);
        if (view != null) {
            if (text == null) {
                view.setText("");
            } else {
                view.setText(text);
            }
        }
    }

    /**
     * Generic handler for places (Airports, countries, To, From)
     * @param id View ID
     * @param place Associated place
     */
    protected final void setPlaceText(int id, Place place) {
        // Places are shown through formatPlaceRange with no range bounds; a null place clears the
        // view.
        TruncatableTextView view = (TruncatableTextView) findViewById(id);
        if (view != null) {
            if (place == null) {
                view.setTruncatableText("");
            } else {
                view.setTruncatableText(PlaceUrls.formatPlaceRange(place, null, null, true));
            }
        }
    }


    /**
     * @see android.location.LocationListener#onLocationChanged(android.location.Location)
     */
    @Override
    public void onLocationChanged(Location location) {
        String message = "Updated location: " + location;

        // A fix fills only an empty origin, using the nearest place; updates are removed whatever
        // the outcome, so one fix ends the request.
        if (search.getFrom() == null) {
            Place nearest = Place.findNearest(location.getLatitude(), location.getLongitude());
            if (nearest != null) {
                // Only update the Origin field if it's not set (eg by loading the last saved
                // search)
                search.setFrom(nearest);
                refreshSearchViews();
            }
        }

        LocationUpdater.removeUpdates(getApplicationContext(), RealSearchActivity.this);
    }

    /**
     * @see android.location.LocationListener#onProviderDisabled(java.lang.String)
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * @see android.location.LocationListener#onProviderEnabled(java.lang.String)
     */
    @Override
    public void onProviderEnabled(String provider) {
    }

    /**
     * @see android.location.LocationListener#onStatusChanged(java.lang.String, int,
     * android.os.Bundle)
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * SearchService is now available
     * @param searchProvider
     * @see net.brasaro.android.service.SearchEngineProvider#getSearchEngine()
     */
    @Override
    public final void onServiceAvailable(final SearchEngineProvider searchProvider) {
        // The engine arrives here, and a pending external search is executed only now, because
        // executeSearch needs the engine; a search flagged with errors is skipped. Both fields are
        // then cleared, so the search runs once.
        searchEngine = searchProvider.getSearchEngine();
        if (externalSearch != null) {
            if (!externalSearchHasErrors) {
                executeSearch(externalSearch);
            }
            externalSearchHasErrors = false;
            externalSearch = null;
        }
    }

    public void onClickDirectFlightsOnlyLayout(View view) {
        // Toggling the box fires its listener, which updates the search.
        directFlightsCheckBox.toggle();
    }

    private Class<?> getDatePickerClass() {
        // The settings choose between the calendar and spinner date pickers.
        return sessionState.isCalendarDatePicker() ? CalendarDatePickerActivity.class : SpinnerDatePickerActivity.class;
    }
}
