/*
 * Shows one itinerary's details and booking choices while its journey search runs and after it
 * ends. initialize reads the search, itinerary, passengers and execution metadata from the launch
 * intent or saved state, loadActivityViews builds the views and ad chain, and onResume binds the
 * search service. onServiceAvailable then reattaches to an existing execution or starts a new one,
 * and onSearchResult stores each result in currentResult on the UI thread and calls updateViews.
 * The spinner listener changes selectedOptionIndex, updateViews derives currentOption from it, and
 * booking, sharing and the banner read that option.
 */
package net.brasaro.android.activity.journey;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.solvito.android.dateFormatter.DateFormatType;
import com.solvito.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brasaro.android.ItineraryBookingViewBuilder;
import net.brasaro.android.LocaleAwareFormatter;
import net.brasaro.android.NumberFormatter;
import net.brasaro.android.PackageLauncher;
import net.brasaro.android.R;
import net.brasaro.android.SearchTextFormatter;
import net.brasaro.android.SocialData;
import net.brasaro.android.activity.ExtrasWriter;
import net.brasaro.android.activity.MultiWindowMenuHandler;
import net.brasaro.android.activity.MultipleBookingsActivity;
import net.brasaro.android.activity.SkyscannerFragmentActivity;
import net.brasaro.android.ads.AdChain;
import net.brasaro.android.ads.AdContainer;
import net.brasaro.android.ads.AdContainerView;
import net.brasaro.android.ads.AdSingletons;
import net.brasaro.android.ads.AdSlot;
import net.brasaro.android.ads.AdsManager;
import net.brasaro.android.ads.AdvertsFrameInflater;
import net.brasaro.android.ads.CanoeAdProvider;
import net.brasaro.android.ads.DfpAdProvider;
import net.brasaro.android.ads.FallbackAdProvider;
import net.brasaro.android.ads.ScaledViewGroupAdContainer;
import net.brasaro.android.ads.ViewGroupAdContainer;
import net.brasaro.android.analytics.ActionBarEvents;
import net.brasaro.android.analytics.AnalyticsLogger;
import net.brasaro.android.analytics.LoggingEventTracker;
import net.brasaro.android.analytics.PriceDifferenceEvents;
import net.brasaro.android.analytics.ScreenNames;
import net.brasaro.android.analytics.UserContext;
import net.brasaro.android.api.AnalyticsEvents;
import net.brasaro.android.api.AppConfiguration;
import net.brasaro.android.api.AppSettings;
import net.brasaro.android.api.SearchCallback;
import net.brasaro.android.api.SearchEngine;
import net.brasaro.android.api.UtmLinkBuilder;
import net.brasaro.android.api.delegates.Action0;
import net.brasaro.android.api.delegates.Func0;
import net.brasaro.android.api.exception.ServerRequestException;
import net.brasaro.android.api.model.Passengers;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.journeydetails.ItineraryBookingItem;
import net.brasaro.android.api.model.journeydetails.ItineraryOption;
import net.brasaro.android.api.model.journeydetails.ItinerarySeg;
import net.brasaro.android.api.model.journeydetails.JourneyBookingStatus;
import net.brasaro.android.api.model.routedate.Carrier;
import net.brasaro.android.api.model.routedate.Itinerary;
import net.brasaro.android.api.searchresults.JourneySearchResult;
import net.brasaro.android.api.searchresults.SearchResult;
import net.brasaro.android.api.searchresults.SearchResultMetadata;
import net.brasaro.android.api.searchresults.SearchResultStoreHolder;
import net.brasaro.android.bookingapp.BookingAppBanner;
import net.brasaro.android.service.SearchEngineProvider;
import net.brasaro.android.service.SearchServiceConnection;
import net.brasaro.android.ui.JourneyDetailsLayout;
import net.brasaro.android.ui.JourneyResultsLoadingView;
import net.brasaro.android.ui.JourneyResultsPricePassengerView;
import net.brasaro.android.ui.dialog.NoTicketsDialog;
import net.brasaro.android.utility.ActivityNavigator;
import net.brasaro.android.utility.CustomSharePresenter;
import net.brasaro.android.utility.IntentFactory;

import unnamed.ConfigHolder;
import unnamed.DateFormatUtils;
import unnamed.DateFormatter;
import unnamed.DefaultUtilAdapter;
import unnamed.DeviceCapabilities;
import unnamed.DialogFactory;
import unnamed.DialogPresenter;
import unnamed.DisplayUtils;
import unnamed.AsyncJobRunner;
import unnamed.BundleWrapper;
import unnamed.IntentWrapper;
import unnamed.ItineraryExtrasHandler;
import unnamed.MenuController;
import unnamed.MultiWindowStack;
import unnamed.ShareTargets;
import unnamed.UserSettingsTracker;

/**
 * The service and search callbacks below are onServiceAvailable, which supplies the engine, and
 * onSearchResult, onError and accepts, which handle what the engine sends back.
 */
public class JourneyResultActivity extends SkyscannerFragmentActivity implements SearchServiceConnection.ServiceListener, SearchCallback {
    /**
     * Passed to ScreenNames to name the screen for the DFP ad slot.
     */
    private static final UserContext bookingUserContext = UserContext.BookingPanel;
    private static final String logTag = Logger.buildTag("Skyscanner", JourneyResultActivity.class);

    /**
     * Each booking type carries the label string used for analytics events. Multi's label is
     * MultiBook, not its constant name.
     */
    public enum BookingType {
        Main("Main"), Other("Other"), Multi("MultiBook");

        public final String gaEventLabel;

        BookingType(String gaEventLabel) {
            this.gaEventLabel = gaEventLabel;
        }
    }

    // Internal state to maintain between calls
    Search searchParameters;
    /**
     * Itinerary, passengers, result metadata and expiry are read from the launch intent in
     * initialize. While itinerary is null, updateViews does nothing.
     */
    private Itinerary itinerary;
    private Passengers passengers;

    private SearchResultMetadata resultMetadata;
    /**
     * Handed to the result store in onServiceAvailable when the engine no longer holds the
     * itinerary execution. It is read from the same extra key that onSaveInstanceState gives to
     * ExtrasWriter.
     */
    private Date expiryTime;

    // Live updating search result
    JourneySearchResult currentResult;

    /**
     * Package-private, like the other view fields without private, so static helpers such as
     * displayCompletedResults can reach them through an activity reference.
     */
    JourneyResultsLoadingView loadingView;
    private JourneyDetailsLayout detailsLayout;
    JourneyResultsPricePassengerView pricePassengerView;

    View shareButton;
    View agentDivider;
    Spinner agentSpinner;
    LinearLayout bookingButton;
    private View buttonsContainer;
    private View detailsContainer;
    private View progressContainer;
    private TextView multipleBookingsLabel;
    private ScrollView scrollView;

    /**
     * Index into currentResult.getOptions() of the chosen option. 0 picks the first option, and an
     * index at or past the list size gives no current option.
     */
    int selectedOptionIndex = 0;

    // Information from the actual search options that need to be persisted
    private SearchEngine searchEngine;
    /**
     * The execution whose results this screen listens for. onServiceAvailable replaces it with a
     * new search's metadata when it cannot reattach, and onPause and onBackPressed use its UUID to
     * unbind or release.
     */
    private SearchEngine.SearchExecutionMetaData executionMetaData;

    // Execution metadata of the itinerary search
    private SearchEngine.SearchExecutionMetaData itineraryMetaData;

    // Activity life cycle and UI state
    private BookingAppBanner bookingAppBanner = new BookingAppBanner();

    /**
     * Binding it leads to onServiceAvailable, which supplies searchEngine.
     */
    private SearchServiceConnection searchService;

    /**
     * Built in onCreate. onError passes it the failure reason on the UI thread.
     */
    private DialogPresenter errorHandler;

    /**
     * Option at selectedOptionIndex in currentResult, recomputed on each updateViews call. It is
     * null while there is no result or the index is out of range. It is the list element itself,
     * so changes to it also change currentResult.
     */
    ItineraryOption currentOption;

    /**
     * Run by updateViews each time currentResult has finished loading.
     */
    Action0 resultDelegate = new ResultRefreshListener(this);

    /**
     * Used by displayCompletedResults to build the agent spinner's adapter from the result and the
     * search filter.
     */
    BookingAgentAdapterFactory adapterFactory = new BookingAgentAdapterFactory(this, new JourneyBookingAgentUtils(),
        new ItineraryBookingViewBuilder(this, new NumberFormatter()));

    /**
     * True only on a phone in landscape with an active ad chain. The share button is then hidden
     * and the share menu item is always shown as an action.
     */
    private boolean shareButtonHidden;

    /**
     * Bundle that the one-argument onCreateDialog passes on to the two-argument overload.
     */
    private Bundle savedDialogBundle = null;

    /**
     * Returns an Action0 holding this activity whose call does nothing.
     */
    static Action0 createIdleDelegate(JourneyResultActivity activity) {
        return new IdleAction(activity);
    }

    /**
     * Choosing the index that is already selected does nothing, so views are redrawn and the
     * booking app banner reloaded only on a real change.
     */
    static void selectOption(JourneyResultActivity activity, int index) {
        if (activity.selectedOptionIndex != index) {
            activity.selectedOptionIndex = index;
            activity.updateViews();
            activity.refreshAds();
        }
    }

    // Shows the finished results and enables the booking controls and the agent spinner
    static void displayCompletedResults(JourneyResultActivity activity) {
        // showResults disables the booking and share buttons, so they are re-enabled only after it
        // runs.
        activity.showResults();
        activity.bookingButton.setEnabled(true);
        activity.shareButton.setEnabled(true);
        activity.loadingView.setVisibility(View.GONE);
        activity.pricePassengerView.setVisibility(View.VISIBLE);
        activity.agentDivider.setVisibility(View.VISIBLE);
        // Each call sets a fresh adapter and selection listener, built from the current result and
        // the search's filter.
        SpinnerAdapter adapter = activity.adapterFactory.createAdapter(activity.currentResult, activity.searchParameters.getFilter());
        activity.agentSpinner.setAdapter(adapter);
        activity.agentSpinner.setVisibility(View.VISIBLE);
        activity.agentSpinner.setOnItemSelectedListener(new BookingOptionSelectionListener(activity));
        // With a grouped adapter the initial selection is position 1, not 0. The listener then
        // maps that row's OptionSet tag to an option index.
        if (adapter instanceof GroupedAgentAdapter) {
            activity.agentSpinner.setSelection(1);
        }
        activity.pricePassengerView.showPrice();
        // The price is marked estimated only when a current option exists and its booking status
        // is failed or estimated.
        boolean estimatedPrice = activity.currentOption != null
            && JourneyBookingStatus.isFailedOrEstimated(activity.currentOption.getBookingStatus());
        activity.pricePassengerView.setEstimatedPrice(estimatedPrice);
        activity.refreshAds();
    }

    @Override
    protected final Runnable getHomeFallback(){
        return new Runnable(){
            @Override
            public final void run(){
                ActionBarEvents.trackHomeClick(UserContext.BookingPanel);
            }
        };
    } 

    @Override
    protected final String getActionBarTitle(){
        return getString(R.string.journey_title);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        Intent intent = getIntent();
        ExtrasWriter writer = new ExtrasWriter(new IntentWrapper(intent), new BundleWrapper(savedInstanceState));

        writer.putExtra("STATE_SEARCH_EXECUTION_METADATA", executionMetaData);
        writer.putExtra("EXTRA_ITINERARY_SEARCH_EXECUTION_METADATA", itineraryMetaData);
        // The saved expiry is the result store's timestamp for the itinerary execution. initialize
        // reads it back as expiryTime.
        writer.putExtra("ESTIMATED_SEARCH_EXPIRY_TIME",
            SearchResultStoreHolder.getStore().getTimestamp(itineraryMetaData.getExecutionUuid()));
        MultiWindowStack.getInstance().updateIntent(intent);

        // Despite its key, this entry holds the whole currentResult, and initialize restores it
        // from the same key.
        savedInstanceState.putSerializable("STATE_CURRENT_OPTION", currentResult);
        savedInstanceState.putParcelable("STATE_CURRENT_BOOKING_APP", bookingAppBanner);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected final void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);

        // Prepare internal state from the Intent
        Intent intent = getIntent();
        searchParameters = (Search) intent.getSerializableExtra("EXTRA_SEARCH_PARAMETERS");
        itinerary = (Itinerary) intent.getSerializableExtra("EXTRA_ITINERARY");
        passengers = (Passengers) intent.getSerializableExtra("EXTRA_PASSENGERS");
        resultMetadata = (SearchResultMetadata) intent.getSerializableExtra("EXTRA_SEARCH_RESULT_METADATA");
        expiryTime = (Date) intent.getSerializableExtra("ESTIMATED_SEARCH_EXPIRY_TIME");

        // On a restore, the execution metadata and current result come from the saved bundle, so a
        // result that had already loaded can be shown again. The itinerary metadata comes from the
        // intent in both branches.
        if (savedInstanceState != null) {
            executionMetaData = (SearchEngine.SearchExecutionMetaData) savedInstanceState.get("STATE_SEARCH_EXECUTION_METADATA");
            itineraryMetaData =
                (SearchEngine.SearchExecutionMetaData) intent.getSerializableExtra("EXTRA_ITINERARY_SEARCH_EXECUTION_METADATA");

            currentResult = (JourneySearchResult) savedInstanceState.getSerializable("STATE_CURRENT_OPTION");

            // Replaces the banner created when the field was initialised with the saved one.
            bookingAppBanner = savedInstanceState.getParcelable("STATE_CURRENT_BOOKING_APP");
        } else {
            // On a fresh start, the intent's EXTRA_SEARCH_EXECUTION_METADATA names the execution
            // to reattach to.
            executionMetaData = (SearchEngine.SearchExecutionMetaData) intent.getSerializableExtra("EXTRA_SEARCH_EXECUTION_METADATA");
            itineraryMetaData =
                (SearchEngine.SearchExecutionMetaData) intent.getSerializableExtra("EXTRA_ITINERARY_SEARCH_EXECUTION_METADATA");
        }

        // The connection is created here but bound in onResume and unbound in onPause.
        searchService = new SearchServiceConnection(this);
    }

    @Override
    protected final void loadActivityViews() {

        // The layout is set before any findViewById below, since those lookups need the inflated
        // views.
        setContentView(R.layout.activity_journey_result_selector);
        super.loadActivityViews();

        scrollView = (ScrollView) findViewById(R.id.journey_result_scrollview);
        buttonsContainer = findViewById(R.id.journey_result_buttons);
        progressContainer = findViewById(R.id.journey_results_progress);
        detailsContainer = findViewById(R.id.journey_results_details);


        agentDivider = findViewById(R.id.header_agent_divider);

        loadingView = (JourneyResultsLoadingView) findViewById(R.id.activity_journey_results_loading);
        pricePassengerView = (JourneyResultsPricePassengerView) findViewById(R.id.activity_journey_results_price_view);
        pricePassengerView.setCabinClass(searchParameters.getCabinClass());

        detailsLayout = (JourneyDetailsLayout) findViewById(R.id.journey_result_details);

        agentSpinner = (Spinner) findViewById(R.id.booking_agent_spinner);
        multipleBookingsLabel = (TextView) findViewById(R.id.multiple_bookings_required_label);

        bookingButton = (LinearLayout) findViewById(R.id.journey_results__booking_button);
        // Booking opens MultipleBookingsActivity when the first option needs several bookings.
        // Otherwise it opens the booking options dialog for the selected option.
        bookingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMultiBooking()) {
                    multipleBookingPressed(v);
                } else {
                    // Logs the price difference between the selected option and the first one.
                    // This needs a result with at least one option.
                    new PriceDifferenceEvents(currentOption, currentResult.getOptions().get(0), new LoggingEventTracker())
                        .trackOptionPriceDifference();

                    // The label is the 1-based selected position and the option count. For
                    // example, the third of five options gives 3_5.
                    AnalyticsLogger.logEvent("BookingPanel", "Book", (selectedOptionIndex + 1) + "_" + currentResult.getOptions().size());

                    // The dialog receives the banner, the selected option and its index.
                    Intent inte = new Intent(JourneyResultActivity.this, BookingOptionsDialogActivity.class);
                    inte.putExtra("EXTRA_BOOKING_APP", bookingAppBanner);
                    inte.putExtra("EXTRA_BOOKING_OPTION", (Parcelable) currentOption);
                    inte.putExtra("EXTRA_SELECTED_BOOKING_AGENT", selectedOptionIndex);

                    startActivity(inte);
                }
            }
        });

        ViewGroup adsFrame = AdvertsFrameInflater.inflateFrame(this);
        ViewGroupAdContainer smartBannerContainer = new ViewGroupAdContainer(adsFrame);
        // Tablets use an AdContainerView. Other devices use a plain container in landscape and a
        // scaled one in portrait.
        AdContainer canoeBannerAdContainer = DeviceCapabilities.getInstance().isTablet() ? new AdContainerView(adsFrame)
            : DisplayUtils.isLandscape(this) ? new ViewGroupAdContainer(adsFrame) : new ScaledViewGroupAdContainer(adsFrame);

        // The ad chain is tied to this activity's state listener and the booking panel context.
        AdChain adChain = AdSingletons.getDefaultSession().select(getStateListener(), this, net.brasaro.android.analytics.UserContext.BookingPanel);

        // Three slots are added in order (fallback, Canoe, DFP) and the chain is started. The
        // fallback and DFP slots share the smart banner container.
        adChain.add(new AdSlot(smartBannerContainer, FallbackAdProvider.create(this)))
            .add(new AdSlot(canoeBannerAdContainer, CanoeAdProvider.create(this, searchParameters)))
            .add(new AdSlot(smartBannerContainer, DfpAdProvider.create(this, searchParameters, ScreenNames.getScreenName(bookingUserContext)))).start();

        shareButton = findViewById(R.id.journey_results_share_button);
        // Computed only after the chain starts, because it reads adChain.isActive().
        shareButtonHidden = DisplayUtils.isLandscape(this) && adChain.isActive() && DeviceCapabilities.getInstance().isPhone();
        shareButton.setVisibility(!shareButtonHidden ? View.VISIBLE : View.GONE);
        shareButton.setOnClickListener(new ShareButtonListener(this));

        View adverts_delineator = findViewById(R.id.adverts_frame_delineator);
        // The delineator view may be absent from a layout. It is shown only when it exists and ads
        // are active.
        if (adverts_delineator != null && adChain.isActive()) {
            adverts_delineator.setVisibility(View.VISIBLE);
        }

        // Renders whatever state initialize restored. With no result yet, only passengers and the
        // details layout are set.
        updateViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup dialog factory
        addDialogInfoProvider(new DialogFactory(this));

        // itinerary may not be set yet when this runs. The Func0 therefore reads the field each
        // time it is called instead of capturing its value now.
        getStateListener().onComplete(new ItineraryExtrasHandler(this, new BundleWrapper(new Bundle()),
            new Func0() {
                @Override public Object call() {
                    return itinerary;
                }
            }, new IntentWrapper(getIntent())));

        // Used by onError. It shows its dialogs through this activity's dialog lifecycle.
        errorHandler = new JourneyErrorPresenter(this, getDialogLifecycle());

        getStateListener().onComplete(new BookingPanelPageTracker(this, this));

		getStateListener().onComplete(new UserSettingsTracker(new ActivityNavigator(this, new IntentFactory())));

        super.onCreate(savedInstanceState);

        getStateListener().onComplete(new MultiWindowMenuHandler(this, MultiWindowStack.getInstance()));
        getStateListener().onComplete(new MenuController(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        searchParameters.refreshDates();
        ConfigHolder.getConfig().storeInstallId(this, itineraryMetaData.getExecutionUuid());
        searchService.bind(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ConfigHolder.getConfig().reset();
        if (searchEngine != null) {
            searchEngine.unbindListener(executionMetaData.getExecutionUuid(), this);
        }

        searchService.unbind(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return onCreateDialog(id, savedDialogBundle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(Menu.CATEGORY_SYSTEM, R.id.menuitem_share, 1, R.string.journey_share).setIcon(
            R.drawable.ic_menu_share).setShowAsAction(!shareButtonHidden ? MenuItem.SHOW_AS_ACTION_NEVER : MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean result;
        switch (item.getItemId()) {
            // The share item runs the same path as the share button.
            case R.id.menuitem_share:
                shareByEmail();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle savedInstanceState) {
        Dialog dialog;
        switch (id) {
            // Invalid-itinerary dialog that cannot be cancelled. OK marks the itinerary invalid,
            // returns it with RESULT_CANCELED and finishes this screen.
            case 2037:
                dialog =
                    new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.journeyresult_invalid_title))
                        .setMessage(getString(R.string.journeyresult_invalid_message))
                        .setPositiveButton(getString(R.string.journeyresult_invalid_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    itinerary.invalidate();
                                    intent.putExtra("EXTRA_ITINERARY", itinerary);
                                    setResult(RESULT_CANCELED, intent);
                                    JourneyResultActivity.this.finish();
                                }
                            }).setCancelable(false).create();
                break;

            // Shown by shareByEmail when no installed app handles a text/plain send.
            case 2039:
        dialog = new AlertDialog.Builder(this).setTitle(R.string.Error).setMessage(
                    R.string.share_failure_no_client).setPositiveButton(R.string.Close,
                    null).setCancelable(false).create();
                break;

            default:
                dialog = super.onCreateDialog(id, savedInstanceState);
                break;
        }
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            // Request code 12 is the code multipleBookingPressed uses to start
            // MultipleBookingsActivity.
            case 12:
                if (resultCode == RESULT_OK) {
                    ItineraryOption updatedOption = (ItineraryOption) intent.getSerializableExtra("currentOption");
                    if (this.currentOption != null) {
                        // The booked items are replaced in place rather than swapping the option
                        // object, so the same element inside currentResult's option list sees the
                        // update. A result that arrives while there is no current option is
                        // dropped.
                        this.currentOption.getBookedItems().clear();
                        this.currentOption.getBookedItems().addAll(updatedOption.getBookedItems());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Recomputes currentOption and redraws the price, agent text, panels, passengers and details
     * from currentResult. Does nothing while itinerary is null.
     */
    final void updateViews() {
        if (itinerary != null) {
            currentOption = getSelectedOption(currentResult);

            if (currentResult != null) {
                // A loading result shows the results area and feeds the loading view. A finished
                // one runs resultDelegate.
                if (currentResult.isLoading()) {
                    showResults();
                    loadingView.setSearchResult(currentResult);
                } else {
                    // refreshing results
                    resultDelegate.call();
                }
            }

            if (currentOption != null) {
                pricePassengerView.setPrice(currentOption.getPrice());
                pricePassengerView.setMobileOptimised(currentOption.isMobileOptimised() && DeviceCapabilities.getInstance().isPhone());

                // A closed booking option takes precedence over multi-booking requirements
                for (ItineraryBookingItem bookingItem : currentOption.getBookingItems()) {

                    // Any unavailable booking item opens the no-tickets dialog and returns early.
                    // The multi-booking label, agent text, passengers and details are then not
                    // updated on this call.
                    if (bookingItem.getStatus() == JourneyBookingStatus.JourneyBookingNotAvailable) {
                        getDialogLifecycle().onShow(NoTicketsDialog.key);
                        return;
                    }
                }
                // Multi-booking shows its label and locks the spinner, leaving the agent text and
                // facilitated panel as they were.
                if (isMultiBooking()) {
                    multipleBookingsLabel.setVisibility(View.VISIBLE);
                    agentSpinner.setEnabled(false);

                } else if (currentResult != null) {
                    // While the result is still loading, the agent text and panel keep their
                    // previous state.
                    if (!currentResult.isLoading()) {
                        multipleBookingsLabel.setVisibility(View.GONE);
                        int agents = currentResult.countMatchingOptions();
                        TextView otherAgentsText = (TextView) findViewById(R.id.other_agents_text);
                        View spinnerDivider = findViewById(R.id.spinner_divider);
                        // && binds tighter than ||. The line is hidden when fewer than two options
                        // match, or when the selected agent is facilitated on a non-tablet.
                        // Otherwise it counts the others: 2 matching options give the single
                        // other-agent string, and 5 give the format filled with 4.
                        if (agents < 2 || currentOption.getAgent().isFacilitated() && !DeviceCapabilities.getInstance().isTablet()) {
                            spinnerDivider.setVisibility(View.GONE);
                            otherAgentsText.setVisibility(View.GONE);
                        } else {
                            otherAgentsText.setVisibility(View.VISIBLE);
                            spinnerDivider.setVisibility(View.VISIBLE);
                            String otherAgentsString;
                            if (agents == 2) {
                                otherAgentsString = getString(R.string.journey_one_other_available_single);
                            } else {
                                String otherAgentsFormat = getString(R.string.journey_others_available_single);
                                otherAgentsString = String.format(otherAgentsFormat, agents - 1);
                            }
                            otherAgentsText.setText(otherAgentsString);
                        }

                        // Shown only when another option, not the selected one, is a facilitated booking
                        boolean consolidatorOption = false;
                        if (!currentOption.getAgent().isFacilitated()) {
                            // Options with no agent are skipped, and the first facilitated agent
                            // found ends the scan.
                            for (ItineraryOption option : currentResult.getOptions()) {
                                if (option.getAgent() != null && option.getAgent().isFacilitated()) {
                                    consolidatorOption = true;
                                    break;
                                }
                            }
                        }
                        View panel = findViewById(R.id.facilitated_booking);

                        panel.setVisibility(consolidatorOption ? View.VISIBLE : View.GONE);
                    }

                }
            }

            // Passengers and journey details are set on every call that gets this far, even when
            // currentResult is null.
            pricePassengerView.setPassengers(passengers);

            detailsLayout.setJourneyResult(currentResult, resultMetadata.getCarrierImageBaseUrl());
        }
    }

    /**
     * Reloads the booking app banner for the current option. Nothing happens while no option is
     * selected.
     */
    final void refreshAds() {
        if (currentOption != null) {
                bookingAppBanner.load(currentOption, JourneyResultActivity.this, new PackageLauncher(getPackageManager(), JourneyResultActivity.this),
                    AdsManager.getInstance().getTextProvider(), new AsyncJobRunner());
        }

    }

    /**
     * Decided by the result's first option alone, whatever option is selected. With no result, it
     * is not a multi-booking.
     */
    private boolean isMultiBooking() {
        return currentResult != null && !currentResult.isFirstOptionComplete();
    }

    /**
     * Returns null for a null result, a null option list or an index past the end. For example,
     * index 3 with three options gives null.
     */
    private ItineraryOption getSelectedOption(JourneySearchResult result) {
        ItineraryOption selectedOption = null;
        if (result != null) {
            List<ItineraryOption> options = result.getOptions();
            if (options != null && options.size() > selectedOptionIndex) {
                selectedOption = options.get(selectedOptionIndex);
            }
        }
        return selectedOption;
    }

    /**
     * Swaps the progress area for the buttons and details, and disables booking and sharing until
     * displayCompletedResults re-enables them. The scroll view gets weight 1 and fills its
     * viewport, so it takes the remaining height.
     */
    final void showResults() {
        progressContainer.setVisibility(View.GONE);
        buttonsContainer.setVisibility(View.VISIBLE);
        detailsContainer.setVisibility(View.VISIBLE);
        shareButton.setEnabled(false);
        bookingButton.setEnabled(false);
        LinearLayout.LayoutParams contentParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        scrollView.setLayoutParams(contentParam);
        scrollView.setFillViewport(true);
    }

    /**
     * Appends one segment as a date line, a departure time and origin line, an arrival time and
     * destination line, then the duration with carrier and flight code. Missing origin,
     * destination or dates become empty strings. Html.fromHtml turns the formatted times into
     * plain text.
     */
    private void appendSegment(StringBuilder builder, ItinerarySeg segment) {
        String from = segment.getOrigin() != null ? segment.getOrigin().getDisplayName() : "";
        String date = segment.getDepartureDate() != null ? DateFormatUtils.format(DateFormatType.DateFormatTypeDMY, segment.getDepartureDate()) : "";
        String depTime = segment.getDepartureDate() != null ? Html.fromHtml(DateFormatter.formatTime(segment.getDepartureDate(), this)).toString() : "";
        String to = segment.getDestination() != null ? segment.getDestination().getDisplayName() : "";
        String arrTime = segment.getArrivalDate() != null ? Html.fromHtml(DateFormatter.formatTime(segment.getArrivalDate(), this)).toString() : "";
        String duration = SearchTextFormatter.formatDuration(segment.getDepartureDate(), segment.getArrivalDate(), segment.getDuration());

        builder.append(String.format("%s\n", date));
        builder.append(String.format("%s %s\n", depTime, from));
        builder.append(String.format("%s %s\n", arrTime, to));
        builder.append(duration);

        Carrier carrier = segment.getMarketingCarrier();
        if (carrier != null) {
            // The separator before the carrier name is added only when the segment duration is
            // positive. Code and flight number are joined with no space, so XY and 123 give XY123.
            builder.append(segment.getDuration() > 0 ? " | " : "");
            builder.append(carrier.getName() != null ? carrier.getName() : "");
            if (carrier.getDisplayCode() != null && segment.getFlightNumber() != null)
                builder.append(" | ").append(carrier.getDisplayCode()).append(segment.getFlightNumber());
        }
    }

    /**
     * Builds a subject and a plain-text message for the selected option, then offers one
     * text/plain ACTION_SEND intent per capable app, each with text suited to that app.
     */
    final void shareByEmail() {
        // Nothing is shared until a result and a selected option exist. itinerary must be
        // non-null.
        if (currentResult == null || currentOption == null) {
            return;
        }
        ActionBarEvents.trackShareSelect(UserContext.BookingPanel, this);
        // From and to come from the itinerary's outbound leg and fill both the subject and the
        // Twitter text.
        String from = itinerary.getOutBoundLeg().getOrigin().getDisplayName();
        String to = itinerary.getOutBoundLeg().getDestination().getDisplayName();
        String subject = String.format(getResources().getString(R.string.emailshare_heading), from, to);

        String flightsString = "";
        final JourneySearchResult searchResult = this.currentResult;
        // The flights block is built only when there are outbound segments; otherwise
        // flightsString stays empty. It holds outbound and optional return sections, total price,
        // cabin class, check time and passengers.
        if (searchResult.getOutboundSegments().size() > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append("------------------------------------------------").append("\n");
            builder.append(getString(R.string.emailshare_departure)).append("\n");
            builder.append("------------------------------------------------");

            for (ItinerarySeg segment : searchResult.getOutboundSegments()) {
                builder.append("\n\n");
                appendSegment(builder, segment);
            }

            if (searchResult.getInboundSegments().size() > 0) {
                builder.append("\n\n");
                builder.append("------------------------------------------------").append("\n");
                builder.append(getString(R.string.emailshare_return)).append("\n");
                builder.append("------------------------------------------------");

                for (ItinerarySeg segment : searchResult.getInboundSegments()) {
                    builder.append("\n\n");
                    appendSegment(builder, segment);
                }
            }


            builder.append("\n\n");
            builder.append("------------------------------------------------").append("\n\n");
            builder.append(getString(R.string.emailshare_totalprice)).append(" ");
            builder.append(AppSettings.formatPrice(currentOption.getPrice(), false, true, this)).append("\n");

            Search.CabinClass cabinClass = searchParameters.getCabinClass();
            // Economy adds no line; any other cabin class adds its name.
            if (cabinClass != Search.CabinClass.Economy) {
                builder.append(getString(cabinClass.getStringId())).append("\n");
            }

            Date nowDate = new Date();
            // The check stamp is the current time followed by the date, flattened to plain text.
            String nowDateText = Html.fromHtml(
                DateFormatUtils.format(DateFormatter.getTimeFormat(this), nowDate) + " " +
                DateFormatUtils.format(DateFormatType.DateFormatTypeDMY, nowDate)).toString();

            builder.append(String.format(getString(R.string.emailshare_pricecheckedat), nowDateText)).append("\n");
            builder.append(SearchTextFormatter.formatPassengers(this, passengers).toLowerCase());

            flightsString = builder.toString();
        }

        // The nine placeholders take the subject, details heading, flights block, booking prompt,
        // booking link, two notes, the result deeplink and the closing line. The booking link is
        // the journey URL for a multi-booking and the selected option's deeplink otherwise, tagged
        // email_app.
        String defaultShareMessage = String.format(
            "%s\n\n" +
                "%s\n\n" +
                "%s\n\n" +
                "%s\n" +
                "%s\n\n" +
                "%s %s\n" +
                "%s\n\n" +
                "------------------------------------------------\n\n" +
                "%s\n",
            subject,
            getResources().getString(R.string.emailshare_journey_details),
            flightsString,
            getResources().getString(R.string.emailshare_click_to_book_journey),
            UtmLinkBuilder.build(isMultiBooking() ? currentResult.getJourneyUrl() : getSelectedOption(currentResult).getBookingDeeplinkUrl(), "email_app"),
            getResources().getString(R.string.emailshare_detailscorrect),
            getResources().getString(R.string.emailshare_flight_times_and_results),
            resultMetadata.getDeepLinkUrl(),
            getResources().getString(R.string.emailshare_skyscannersaves));

        String shareMessage = defaultShareMessage;

        // Follow-us links are skipped when AppConfiguration.chineseBuild is set. Otherwise the
        // heading appears only if at least one of the two URLs is non-empty, and each non-empty
        // URL gets its own line.
        if (!AppConfiguration.chineseBuild) {
            String facebookUrl =
                SocialData.findLink(LocaleAwareFormatter.getCountryCode(), LocaleAwareFormatter.getLanguageCode())
                    .getFacebookDesktopUrl();
            String twitterUrl =
                SocialData.findLink(LocaleAwareFormatter.getCountryCode(), LocaleAwareFormatter.getLanguageCode())
                    .getTwitterDesktopUrl();

            if (!DefaultUtilAdapter.isEmpty(facebookUrl) || !DefaultUtilAdapter.isEmpty(twitterUrl)) {
                shareMessage += String.format("\n%s\n", getResources().getString(R.string.emailshare_followus));

                if (!DefaultUtilAdapter.isEmpty(facebookUrl)) {
                    shareMessage += String.format("Facebook - %s\n", facebookUrl);
                }
                if (!DefaultUtilAdapter.isEmpty(twitterUrl)) {
                    shareMessage += String.format("Twitter - %s\n", twitterUrl);
                }
            }
        }

        // The tertiary link adds a sign-up section in every build, but only when it is non-empty.
        String skyscannerSalesUrl =
            SocialData.findLink(LocaleAwareFormatter.getCountryCode(), LocaleAwareFormatter.getLanguageCode())
                .getTertiaryUrl();
        if (!DefaultUtilAdapter.isEmpty(skyscannerSalesUrl)) {
            shareMessage += String
                .format("\n------------------------------------------------\n\n" + "%s %s\n%s\n",
                    getResources().getString(R.string.emailshare_want),
                    getResources().getString(R.string.emailshare_airmailsignup),
                    skyscannerSalesUrl);
        }

        // Build the intent
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        // find all the apps that can handle the implicit intent
        List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // When no app can take a text/plain send, the error dialog is shown and nothing is shared.
        if (activities.size() == 0) {
            showDialog(2039);
        } else {
            AnalyticsEvents.trackEvent("Goal-ShareByEmail");

            // go through the list of available applications
            List<Intent> targets = new ArrayList<Intent>();
            // Each resolved app gets its own intent pinned to its package, so the text can differ
            // per target.
            for (ResolveInfo app : activities) {
                String packageName = app.activityInfo.packageName;
                Intent newIntent = new Intent(Intent.ACTION_SEND);
                newIntent.setType("text/plain");


                // Facebook gets only the journey URL tagged facebook_app, and no text at all when
                // chineseBuild is set.
                if (ShareTargets.isFacebook(packageName)) {
                    if (!AppConfiguration.chineseBuild) {
                        newIntent.putExtra(Intent.EXTRA_TEXT, UtmLinkBuilder.build(currentResult.getJourneyUrl(), "facebook_app"));
                    }
                } else if (ShareTargets.isLinkedIn(packageName)) {
                    newIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    // LinkedIn gets the full message with its tracking parameters rewritten. Each
                    // replace is literal and changes nothing if that exact text is absent.
                    newIntent.putExtra(Intent.EXTRA_TEXT, shareMessage.replace("utm_source=skyscanner", "utm_source=linkedin_app")
                        .replace("utm_medium=android", "utm_medium=social")
                        .replace("utm_name=flights", "utm_campaign=android"));
                } else if (ShareTargets.isTwitter(packageName)) {
                    if (!AppConfiguration.chineseBuild) {
                        // Twitter gets a short formatted line with from, to and the platform name,
                        // followed by the journey URL tagged twitter_app. It gets no text when
                        // chineseBuild is set.
                        String twitterBookingUrlTemplate = UtmLinkBuilder.build(currentResult.getJourneyUrl(), "twitter_app");
                        newIntent.putExtra(Intent.EXTRA_TEXT,
                            String.format("%s %s", String.format(getResources().getString(R.string.journey_share_twitter), from, to, "Android"), twitterBookingUrlTemplate));
                    }
                } else {
                    // Any other app gets the subject and the full message.
                    newIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    newIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                }

                newIntent.setPackage(packageName);
                targets.add(newIntent);
            }

            // Shows the per-app intents under the share-via title, with Facebook as the preferred
            // package.
            CustomSharePresenter sharePresenter = new CustomSharePresenter(getString(R.string.journey_sharevia));
            sharePresenter.setIntents(targets);
            sharePresenter.addPreferredPackage(CustomSharePresenter.AppPackage.Facebook.packageName);
            sharePresenter.share(this);
        }
    }

    /**
     * Opens MultipleBookingsActivity with the current option, result, itinerary execution metadata
     * and carrier image URL. Its result comes back to onActivityResult under request code 12.
     */
    public void multipleBookingPressed(View view) {
        AnalyticsLogger.logEvent("BookingPanel", "MultiBookClick", "Click");
        AnalyticsEvents.trackEvent("MultiBookView");
        Intent intent = new Intent(JourneyResultActivity.this, MultipleBookingsActivity.class);
        intent.putExtra("currentOption", (Serializable) currentOption);
        intent.putExtra("EXTRA_JOURNEY_RESULT", currentResult);
        intent.putExtra("EXTRA_SEARCH_EXECUTION_METADATA", itineraryMetaData);
        intent.putExtra("EXTRA_BASE_CARRIER_URL", resultMetadata.getCarrierImageBaseUrl());
        startActivityForResult(intent, 12);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the menu key is logged, and every key still goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            ActionBarEvents.trackMenuClick(UserContext.BookingPanel);
        }
        return super.onKeyUp(keyCode, event);
    }    

    @Override
    public void onBackPressed() {
        ActionBarEvents.trackBackClick(UserContext.BookingPanel);
        if (searchEngine != null) {
            searchEngine.releaseExecution(executionMetaData.getExecutionUuid());
        }
        Map<String, String> eventDetails = new HashMap<String, String>();
        eventDetails.put("ActivityName", "JourneyResultActivity");
        eventDetails.put("Orientation", (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? "Landscape" : "Not Landscape");
        AnalyticsEvents.track("HardwareBackPressed", eventDetails);
        super.onBackPressed();
    }

    @Override
    public final void onServiceAvailable(SearchEngineProvider service) {
        searchEngine = service.getSearchEngine();
        // Ensure we have the latest active search execution
        boolean needExecution = true;

        boolean resultComplete = currentResult != null && !currentResult.isLoading();

        if (executionMetaData != null
            && (resultComplete || searchEngine.bindListener(executionMetaData.getExecutionUuid(), this))) {
            // Restore the stored results when the engine no longer holds the execution
            if (!searchEngine.hasExecution(itineraryMetaData.getExecutionUuid())) {

                // Saves the search under the itinerary execution's UUID with the expiry read from
                // the intent, then stores that UUID in the config again.
                SearchResultStoreHolder.getStore().saveSearchAt(itineraryMetaData.getExecutionUuid(), searchParameters,
                    expiryTime);
                ConfigHolder.getConfig().storeInstallId(this, itineraryMetaData.getExecutionUuid());
            }
            needExecution = false;
        }

        if (needExecution) {
            // Start a search execution
            executionMetaData = searchEngine.searchJourney(itinerary, resultMetadata, this);
        }
    }

    @Override
    public final void onError(final ServerRequestException exception) {
        runOnUiThread(new java.lang.Runnable() {
            @Override
            public void run() {
                errorHandler.handleError(exception.getReason());
            }
        });
    }

    @Override
    public final void onSearchResult(final SearchResult result, SearchEngine.SearchExecutionMetaData metaData) {
        runOnUiThread(new java.lang.Runnable() {
            @Override
            public void run() {
                currentResult = (JourneySearchResult) result;
                updateViews();
            }
        });
    }

    @Override
    public final boolean accepts(Class clazz) {
        return clazz == JourneySearchResult.class;
    }
}
