/*
 * Shows flight prices by month on a departure timeline, plus a return timeline for round trips.
 * The search, the anchored timeline and the execution metadata come from saved state or the
 * launching intent. On resume the activity binds to the search service. onServiceAvailable either
 * rebinds to the saved execution or starts a browse search. Results then flow through
 * onSearchResult into refreshTimelines. Date picks on a timeline rewrite the search's dates,
 * constrain the other timeline and refresh the summary bar's price. Month picks made before the
 * engine arrives are queued in pendingSelections and replayed once it does. Tapping the price
 * launches the itinerary results screen with a fresh search.
 */
package net.brasaro.android.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.solvito.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.brasaro.android.R;
import net.brasaro.android.analytics.ActionBarEvents;
import net.brasaro.android.analytics.AnalyticsLogger;
import net.brasaro.android.analytics.PageViewEvents;
import net.brasaro.android.analytics.UserContext;
import net.brasaro.android.api.AnalyticsEvents;
import net.brasaro.android.api.SearchCallback;
import net.brasaro.android.api.SearchEngine;
import net.brasaro.android.api.delegates.Action0;
import net.brasaro.android.api.exception.ServerRequestException;
import net.brasaro.android.api.model.Filter;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;
import net.brasaro.android.api.searchresults.CalendarBrowseSearchResult;
import net.brasaro.android.api.searchresults.SearchResult;
import net.brasaro.android.api.searchresults.SearchResultStoreHolder;
import net.brasaro.android.service.SearchEngineProvider;
import net.brasaro.android.service.SearchServiceConnection;
import net.brasaro.android.ui.timeline.Timeline;
import net.brasaro.android.ui.timeline.TimelineSummaryBar;
import net.brasaro.android.utility.ActivityNavigator;
import net.brasaro.android.utility.IntentFactory;

import unnamed.ActivityTrackingTask;
import unnamed.BundleWrapper;
import unnamed.CalendarFactory;
import unnamed.DeviceCapabilities;
import unnamed.DialogFactory;
import unnamed.DialogPresenter;
import unnamed.DisplayUtils;
import unnamed.IntentWrapper;
import unnamed.LocaleChangeHandler;
import unnamed.MenuController;
import unnamed.MultiWindowStack;

/**
 * Month-view screen for browsing prices on one timeline (one way) or two (round trip). Timeline
 * type 0 is departure and 1 is return. The search service is bound in onResume and unbound in
 * onPause, and results arrive through the SearchCallback methods.
 */
public class CalendarBrowseActivity extends SkyscannerFragmentActivity implements View.OnClickListener, SearchCallback, SearchServiceConnection.ServiceListener, Timeline.OnVisibleRangeChangedListener {
    private static final String logTag = Logger.buildTag("Skyscanner", CalendarBrowseActivity.class);

    Search search;
    Timeline departureTimeline;
    Timeline returnTimeline;
    /**
     * Vertical offset added to each timeline's hit rect before the pinch focus point is tested
     * against it. It stays 0 until the window first gains focus.
     */
    int paddingFromTop;
    private ScaleGestureDetector scaleDetector;
    /**
     * This is an indicator of which timeline has controls on it that have valid dates.
     * 0 means the departure timeline. 1 means the return timeline. -1 means no previous selection
     */
    private int anchoredTimeline = -1;
    /**
     * True only when there is no saved state. The initial scroll-to-date calls in
     * loadActivityViews run only on a fresh start.
     */
    private boolean firstLoad;

    private SearchEngine searchEngine;

    /**
     * Identifies the running browse execution by its UUID. It is saved with the instance state so
     * onServiceAvailable can rebind to it instead of starting another search.
     */
    private SearchEngine.SearchExecutionMetaData executionMetadata;
    private CalendarBrowseSearchResult searchResult;
    private SearchServiceConnection searchService;
    private TimelineSummaryBar summaryBar;
    /**
     * Timeline type (0 or 1) mapped to the months tapped, in tap order, while searchEngine was
     * still null. onServiceAvailable replays them and then resets this to null.
     */
    private HashMap<Integer, List<Integer>> pendingSelections = null;
    private DialogPresenter errorReporter;
    private Runnable updateRunnable = new CalendarRefreshTask(this);

    private static final String EXTRA_SEARCH_PARAMETERS = "EXTRA_SEARCH_PARAMETERS";
    private static final String EXTRA_ANCHORED_TIMELINE = "EXTRA_ANCHORED_TIMELINE";
    private static final String EXTRA_SEARCH_EXECUTION_METADATA = "EXTRA_SEARCH_EXECUTION_METADATA";
    /**
     * Request code for the itinerary results screen, which may hand back a new filter in
     * onActivityResult.
     */
    private static final int ACTIVITY_RESULT_FILTER = 1;

    @Override
    protected final Runnable getHomeFallback() {
        // Besides the inherited behaviour, the home fallback only records an analytics click.
        return new Runnable() {
            @Override
            public void run() {
                ActionBarEvents.trackHomeClick(UserContext.MonthView);
            }
        };
    }

    protected void onSaveInstanceState(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The writer gets both the launching intent and the outgoing bundle, so the three values
        // below go to both places.
        ExtrasWriter extrasWriter = new ExtrasWriter(new IntentWrapper(intent), new BundleWrapper(savedInstanceState));

        extrasWriter.putExtra(EXTRA_SEARCH_PARAMETERS, search);
        extrasWriter.putExtra(EXTRA_ANCHORED_TIMELINE, anchoredTimeline);
        extrasWriter.putExtra(EXTRA_SEARCH_EXECUTION_METADATA, executionMetadata);

        // Republishes the intent after the extras are written, so the stack holds the current
        // search state.
        MultiWindowStack.getInstance().updateIntent(intent);

        super.onSaveInstanceState(savedInstanceState);

        String message = "onSaveInstanceState" + savedInstanceState;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        addDialogInfoProvider(new DialogFactory(this));
        errorReporter = new DialogPresenter(getDialogLifecycle());

        // Clears the back-to-itineraries target and republishes the intent, as getUpAction does.
        // After that, onBackPressed finds no target and takes the default back path.
        getStateListener().onComplete(new MultiWindowMenuHandler(this, MultiWindowStack.getInstance(), new Action0() {
            @Override
            public void call() {
                final Intent intent = getIntent();
                intent.putExtra("EXTRA_BACK_TO_ITINERARIES", (Parcelable) null);
                MultiWindowStack.getInstance().updateIntent(intent);
            }
        }));
        getStateListener().onComplete(new LocaleChangeHandler(new ActivityNavigator(this, new IntentFactory()), this));
        getStateListener().onComplete(new MenuController(this));
        final CalendarBrowseActivity activity = this;
        getStateListener().onComplete(new ActivityTrackingTask(this) {
            @Override
            public void trackPageView() {
                super.trackPageView();

                // Reads activity.search when tracking happens, so it reports the search that
                // initialize loaded.
                PageViewEvents.trackMonthView(activity.search);
            }
        });

        super.onCreate(savedInstanceState);
    }

    @Override
    protected final void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);

        String message = "loadActivityState" + savedInstanceState;

        // On a fresh start savedInstanceState is null, so the values come from the intent extras.
        // After recreation they come from the bundle written in onSaveInstanceState.
        ExtrasReader extrasReader = new ExtrasReader(new BundleWrapper(savedInstanceState), new IntentWrapper(getIntent()));

        search = (Search) extrasReader.getExtra(EXTRA_SEARCH_PARAMETERS);
        anchoredTimeline = extrasReader.getIntExtra(EXTRA_ANCHORED_TIMELINE);
        executionMetadata = (SearchEngine.SearchExecutionMetaData) extrasReader.getExtra(EXTRA_SEARCH_EXECUTION_METADATA);

        searchService = new SearchServiceConnection(this);

        firstLoad = savedInstanceState == null;
    }

    @Override
    protected final void loadActivityViews() {
        super.loadActivityViews();
        setContentView(R.layout.activity_calendar_browse);

        // Both timelines cover the start calendar up to the last day of the month twelve months
        // after the reference calendar. For example, a reference date of 15 March gives an end of
        // 31 March the following year.
        Calendar dtsStart = CalendarFactory.getStartCalendar();
        Calendar dtsEnd = CalendarFactory.getReferenceCalendar();

        Calendar endDate = CalendarFactory.newCalendar();
        endDate.setTime(dtsEnd.getTime());
        endDate.add(Calendar.MONTH, 12);
        endDate.set(Calendar.DAY_OF_MONTH, endDate.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date dtsEndDate = endDate.getTime();

        departureTimeline = (Timeline) findViewById(R.id.departure_timeline);
        // Type 0 is the departure timeline. The return timeline is only looked up for round trips,
        // so returnTimeline stays null for one-way searches and later code checks for that.
        departureTimeline.setType(0);
        departureTimeline.setDateRange(dtsStart.getTime(), dtsEndDate);
        departureTimeline.setOnVisibleRangeChangedListener(this);
        if (search.isRoundTrip()) {
            returnTimeline = (Timeline) findViewById(R.id.return_timeline);
            returnTimeline.setVisibility(View.VISIBLE);
            returnTimeline.setType(1);
            returnTimeline.setDateRange(dtsStart.getTime(), dtsEndDate);
            returnTimeline.setOnVisibleRangeChangedListener(this);
        } else {
            findViewById(R.id.return_timeline).setVisibility(View.GONE);
        }

        // Tablets and portrait phones use a bar from the layout. Landscape phones get a detached
        // bar, which onCreateOptionsMenu places into the action bar.
        if (DeviceCapabilities.getInstance().isTablet()) {
            summaryBar = (TimelineSummaryBar) findViewById(R.id.timeline_summary_tablet);
            summaryBar.setVisibility(View.VISIBLE);
        } else if (DeviceCapabilities.getInstance().isPhone()) {
            if (DisplayUtils.isLandscape(this)) {
                summaryBar = new TimelineSummaryBar(this, null);
            } else {
                summaryBar = (TimelineSummaryBar) findViewById(R.id.timeline_summary);
                summaryBar.setVisibility(View.VISIBLE);
            }
        }

        summaryBar.setPriceClickListener(this);

        // The scale detector is only created on API 8 and above. Otherwise it stays null and
        // dispatchTouchEvent passes events straight through.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.OnScaleGestureListener() {

                // The timeline that accepted the current pinch. It is set in onScaleBegin and
                // cleared in onScaleEnd, so onScale only forwards to that timeline.
                private Timeline activeTimeline = null;

                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    return activeTimeline != null && activeTimeline.onScale(detector);
                }

                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    int focusX = (int) detector.getFocusX();
                    int focusY = (int) detector.getFocusY();
                    // Tests the focus point against each visible timeline's hit rect, shifted by
                    // paddingFromTop. The first match takes the gesture; with no match it returns
                    // false and the pinch is ignored.
                    List<Timeline> timelines = search.isRoundTrip() ? Arrays.asList(departureTimeline, returnTimeline) : Arrays
                            .asList(departureTimeline);
                    Rect itemHitRect = new Rect();
                    for (Timeline timeline : timelines) {
                        timeline.getHitRect(itemHitRect);
                        itemHitRect.offset(0, paddingFromTop);
                        if (itemHitRect.contains(focusX, focusY)) {
                            activeTimeline = timeline;
                            return activeTimeline.onScaleBegin(detector);
                        }
                    }
                    return false;
                }

                @Override
                public void onScaleEnd(ScaleGestureDetector detector) {
                    if (activeTimeline != null) {
                        activeTimeline.onScaleEnd(detector);
                        activeTimeline = null;
                    }
                }

            });
        }
        
        // A flexible departure only scrolls to the window start and selects nothing. A fixed
        // departure date is selected and becomes the return timeline's reference date.
        if (search.getDepartureDate().isFlexible()) {
            Date resetDate = search.getDepartureDate().getWindowStart().getDate();
            if (firstLoad) {
                departureTimeline.scrollToDate(resetDate);
            }
        } else {
            Date startDate = search.getDepartureDate().getDate();
            departureTimeline.setSelectedDate(startDate, false);
            if (search.isRoundTrip())
                returnTimeline.setReferenceDate(startDate);
            if (firstLoad)
                departureTimeline.scrollToSelectedDate();
        }

        if (search.isRoundTrip()) {
            if (search.getReturnDate().isFlexible()) {
                Date resetDate = null;
                // With an anytime return window, the return timeline scrolls to the departure
                // window start instead of its own.
                if (search.getReturnDate().getWindow() == FlexibleDateSkyscanner.FlexibleWindow.WindowAnytime){
                    resetDate = search.getDepartureDate().getWindowStart().getDate();
                } else {
                    resetDate = search.getReturnDate().getWindowStart().getDate();
                }
                if (firstLoad)
                    returnTimeline.scrollToDate(resetDate);
            } else {
                // A fixed return date is selected and becomes the departure timeline's reference
                // date, mirroring the departure branch.
                Date startDate = search.getReturnDate().getDate();
                returnTimeline.setSelectedDate(startDate, false);
                departureTimeline.setReferenceDate(startDate);
                if (firstLoad)
                    returnTimeline.scrollToSelectedDate();
            }
        }

        // On a fresh creation searchResult is still null here. This pass settles anchoring and the
        // reference dates before any prices arrive.
        refreshTimelines();

        departureTimeline.refresh();
        if (search.isRoundTrip()) {
            returnTimeline.refresh();
        }

        updateSummary();

        getSupportActionBar().setTitle(getString(R.string.timelinebrowse_title));
    }

    /**
     * Pushes the current search and currency to the bar, then recomputes the combined price.
     */
    private void updateSummary() {
        summaryBar.setSearchCriteria(search);
        summaryBar.updateCurrencyLabel();
        updatePrice();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Rect rect = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);
            int statusBarHeight = rect.top;
            int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
            int titleBarHeight = contentViewTop - statusBarHeight;

            String statusBarMessage = "statusBarHeight = " + statusBarHeight;
            String titleBarMessage = "titleBarHeight = " + titleBarHeight;

            // paddingFromTop becomes the content view's top. Both timelines then re-lay out on the
            // UI thread; the return timeline only for round trips, since it is null otherwise.
            paddingFromTop = contentViewTop;
            String paddingMessage = "paddingFromTop = " + paddingFromTop;
            final CalendarBrowseActivity activity = this;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity.search.isRoundTrip()) {
                        activity.returnTimeline.updateLayout();
                    }
                    activity.departureTimeline.updateLayout();
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Only portrait and landscape are tracked; any other orientation reports nothing. The trip
        // type is tracked on every start.
        int orientation = getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                AnalyticsEvents.trackEvent("ChartPortrait");
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                AnalyticsEvents.trackEvent("ChartLandscape");
                break;
            default:
                break;
        }

        if (search.isRoundTrip()) {
            AnalyticsEvents.trackEvent("ChartReturns");
        } else {
            AnalyticsEvents.trackEvent("ChartOneWay");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Binding leads to onServiceAvailable, where the engine is obtained and the search is
        // rebound or started.
        searchService.bind(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // On landscape phones the detached summary bar is centred in a FrameLayout and installed
        // as the action bar's custom view. DISPLAY_SHOW_CUSTOM is ORed in so the other display
        // options are kept.
        if (DisplayUtils.isLandscape(this) && DeviceCapabilities.getInstance().isPhone()) {

            FrameLayout layout = new FrameLayout(this);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            layout.addView(summaryBar, layoutParams);

            ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(layout, params);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        super.onPause();

        boolean finishing = isFinishing();

        String message = "finishing = " + finishing;

        // The execution is released only when the activity is finishing. Otherwise only the
        // listener is detached, so the search keeps running and can be rebound by UUID after
        // resume or recreation.
        if (finishing) {
            cancelSearch();
        }

        if (searchEngine != null && executionMetadata != null) {
            searchEngine.unbindListener(executionMetadata.getExecutionUuid(), this);
        }

        searchService.unbind(this);
    }

    /**
     * Does nothing until both the engine and an execution exist.
     */
    private void cancelSearch() {
        if (searchEngine != null && executionMetadata != null) {
            searchEngine.releaseExecution(executionMetadata.getExecutionUuid());
        }
    }

    @Override
    public final Runnable getUpAction() {
        // Clears the back-to-itineraries target and republishes the intent, then runs the
        // inherited up action through getSuperUpAction. That helper exists because the anonymous
        // Runnable cannot call super itself.
        return new Runnable() {
            @Override
            public void run() {
                final Intent intent = getIntent();
                intent.putExtra("EXTRA_BACK_TO_ITINERARIES", (Parcelable) null);
                MultiWindowStack.getInstance().updateIntent(intent);
                getSuperUpAction().run();
            }
        };
    }

    private Runnable getSuperUpAction() {
        return super.getUpAction();
    }

    @Override
    public void onBackPressed() {
        ActionBarEvents.trackBackClick(UserContext.MonthView);
        Intent itinerariesActivity = getIntent();
        // A parcelable intent stored under this key means back should reopen that screen. The key
        // is cleared first, the intent is pushed onto the window stack and the screen is started.
        // Without a stored intent, back finishes with RESULT_CANCELED.
        Intent intent = itinerariesActivity.getParcelableExtra("EXTRA_BACK_TO_ITINERARIES");
        if (intent != null) {
            itinerariesActivity.putExtra("EXTRA_BACK_TO_ITINERARIES", (Parcelable) null);
            MultiWindowStack.getInstance().updateIntent(itinerariesActivity);
            MultiWindowStack.getInstance().addIntent(intent);
            startActivity(intent);
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                ActionBarEvents.trackMenuClick(UserContext.MonthView);
                break;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ACTIVITY_RESULT_FILTER:
                // Replaces search with a copy that carries the returned filter. The instance
                // earlier passed to saveSearch in onClick is therefore not modified through this
                // field.
                if (resultCode == RESULT_OK && data.getExtras().containsKey("EXTRA_RESULT_FILTER")) {
                    search = new Search(search);
                    search.setFilter((Filter) data.getSerializableExtra("EXTRA_RESULT_FILTER"));
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * First tries to reattach this listener to the saved execution. With no saved metadata, or if
     * bindListener returns false, a new browse search starts.
     */
    @Override
    public final void onServiceAvailable(SearchEngineProvider searchEngineProvider) {
        this.searchEngine = searchEngineProvider.getSearchEngine();

        boolean rebindSuccess = false;
        if (executionMetadata != null) {
            UUID executionUuid = executionMetadata.getExecutionUuid();
            rebindSuccess = this.searchEngine.bindListener(executionUuid, this);
        }

        if (!rebindSuccess) {
            Search searchCopy = new Search(search);
            // Before starting a new browse, a fixed departure date is widened to a month window on
            // a copy. For example, a fixed 10 June becomes a June month window, while this.search
            // keeps the fixed date.
            if (!searchCopy.isFlexible()) {
                searchCopy.setDepartureDate(new FlexibleDateSkyscanner(search.getDepartureDate().getDate(), FlexibleDateSkyscanner.FlexibleWindow.WindowMonth));
            }

            executionMetadata = this.searchEngine.searchBrowse(searchCopy, this);
        }
        // Replays queued month taps against the current execution. Type 1 maps to Inbound and
        // every other type to Outbound, and the spinners update after each tap.
        if (pendingSelections != null) {
            for (Integer timelineType : pendingSelections.keySet()) {
                for (Integer pendingSelection : pendingSelections.get(timelineType)) {
                    Search.JourneyLeg leg;
                    switch ((int) timelineType) {
                        case 0:
                        default:
                            leg = Search.JourneyLeg.Outbound;
                            break;
                        case 1:
                            leg = Search.JourneyLeg.Inbound;
                            break;
                    }
                    this.searchEngine.selectJourneyLeg(executionMetadata.getExecutionUuid(), leg, ((int) pendingSelection));
                    updateSpinners();
                }
            }
            pendingSelections = null;
        }

    }

    /**
     * The spinners update first, then the error dialog is shown through runOnUiThread, whichever
     * thread delivers the callback.
     */
    @Override
    public final void onError(final ServerRequestException exception) {
        updateSpinners();
        final CalendarBrowseActivity activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.errorReporter.showError(exception.getReason());
            }
        });
    }

    @Override
    public final void onSearchResult(SearchResult searchResult, SearchEngine.SearchExecutionMetaData executionMetadata) {
        // accepts limits the wanted result type to CalendarBrowseSearchResult, and this cast
        // relies on the engine delivering only that type.
        this.searchResult = (CalendarBrowseSearchResult) searchResult;

        refreshTimelines();
    }

    @Override
    public final boolean accepts(Class resultType) {
        return resultType == CalendarBrowseSearchResult.class;
    }

    /**
     * Picks the anchor for a round trip. If exactly one timeline has a date, that timeline becomes
     * the anchor. If both do and none was chosen yet, departure wins. Otherwise the previous
     * anchor stays.
     */
    private void refreshTimelines() {
        if (search.isRoundTrip()) {
            if (departureTimeline.hasSelectedDate() && !returnTimeline.hasSelectedDate()) {
                anchoredTimeline = 0;
            } else if (!departureTimeline.hasSelectedDate() && returnTimeline.hasSelectedDate()) {
                anchoredTimeline = 1;
            } else if (departureTimeline.hasSelectedDate() && returnTimeline.hasSelectedDate() && anchoredTimeline == -1) {
                anchoredTimeline = 0; //In both boxes, we'll prefer the departure timelines' results
            }
        }
        // -1 means no reference price. When anchored on departure with a departure price of 120,
        // the return timeline receives 120 as its reference.
        double returnToDepartureReference = -1; //If the return timeline is the anchored timeline, its selected price is passed on to the departure timeline.
        double departureToReturnReference = -1; //If the departure timeline is the anchored timeline, its selected price is passed on to the return timeline.

        // When the return timeline is the anchor, it is filled first with no reference price. Its
        // selected price then feeds the departure timeline.
        if (anchoredTimeline == 1 /* return timeline */) {
            returnTimeline.setSearchResult(searchResult, departureTimeline.getSelectedDate(), -1);
            returnToDepartureReference = returnTimeline.getSelectedPrice();
        }

        Date searchDepartureReference = null;

        if (returnTimeline != null) {
            searchDepartureReference = returnTimeline.getSelectedDate();
        }

        // For one-way searches returnTimeline is null, so the departure timeline gets no inbound
        // reference date.
        departureTimeline.setSearchResult(searchResult, searchDepartureReference /*reference inbound ticket*/, returnToDepartureReference);

        // Unless the return timeline was already filled as the anchor, it is filled after
        // departure. It uses departure's selected price only when departure is the anchor,
        // otherwise -1.
        if (anchoredTimeline != 1 /* return timeline */ && returnTimeline != null) {
            if (anchoredTimeline == 0 /* departure timeline */) {
                departureToReturnReference = departureTimeline.getSelectedPrice();
            }
            returnTimeline.setSearchResult(searchResult, departureTimeline.getSelectedDate(), departureToReturnReference);
        }
        // Posts the shared refresh task so the UI work runs on the UI thread after the timelines
        // are filled.
        runOnUiThread(updateRunnable);
    }

    @Override
    public final void onTimelineItemSelected(Timeline timeline, int month) {
        // With no engine yet, the tap is queued by timeline type. Otherwise it goes straight to
        // the engine, and types other than 0 and 1 are ignored.
        if (searchEngine == null) {
            if (pendingSelections == null) {
                pendingSelections = new HashMap<Integer, List<Integer>>();
            }
            if (!pendingSelections.containsKey(timeline.getType())) {
                pendingSelections.put(timeline.getType(), new ArrayList<Integer>());
            }
            pendingSelections.get(timeline.getType()).add(month);
        } else {
            switch (timeline.getType()) {
                case 0:
                    searchEngine.selectJourneyLeg(executionMetadata.getExecutionUuid(), Search.JourneyLeg.Outbound, month);
                    break;
                case 1:
                    searchEngine.selectJourneyLeg(executionMetadata.getExecutionUuid(), Search.JourneyLeg.Inbound, month);
                    break;
                default:
                    break;
            }
            updateSpinners();
        }
    }

    @Override
    public final void onTimelineDateSelected(Timeline timeline, Date date) {
        switch (timeline.getType()) {
            case 0:
                // A date fixes the departure; a null date clears it to an anytime window. For
                // round trips, a return date earlier than the new departure is deselected. The
                // return timeline is also scrolled to match when its first visible day is before
                // the departure.
                if (date != null) {
                    search.setDepartureDate(new FlexibleDateSkyscanner(date));
                    AnalyticsEvents.trackEvent("ChartDepartureSelected");
                    AnalyticsLogger.logEvent("MonthView", "BarClick", "Depart");
                } else {
                    search.setDepartureDate(new FlexibleDateSkyscanner(FlexibleDateSkyscanner.FlexibleWindow.WindowAnytime));
                }

                if (search.isRoundTrip()) {
                    if (date != null && returnTimeline.hasSelectedDate() && date.after(returnTimeline.getSelectedDate())) {
                        returnTimeline.setSelectedDate(null, true);
                    }

                    returnTimeline.setReferenceDate(date);

                    Date returnDate = returnTimeline.getFirstVisibleDate();
                    if (date != null && returnDate != null && returnDate.before(date)) {
                        returnTimeline.scrollToMatch(departureTimeline);
                    }
                }
                break;
            case 1:
                // A date fixes the return and clears a departure later than it; a null date resets
                // the return to anytime. The departure timeline is scrolled to match when its last
                // visible day is after the return.
                if (date != null) {
                    search.setReturnDate(new FlexibleDateSkyscanner(date));
                    AnalyticsEvents.trackEvent("ChartReturnSelected");
                    AnalyticsLogger.logEvent("MonthView", "BarClick", "Return");

                    if (departureTimeline.hasSelectedDate() && date.before(departureTimeline.getSelectedDate())) {
                        departureTimeline.setSelectedDate(null, true);
                    }
                } else {
                    search.setReturnDate(new FlexibleDateSkyscanner(FlexibleDateSkyscanner.FlexibleWindow.WindowAnytime));
                }

                departureTimeline.setReferenceDate(date);

                Date departureDate = departureTimeline.getLastVisibleDate();
                if (date != null && departureDate != null && departureDate.after(date)) {
                    departureTimeline.scrollToMatch(returnTimeline);
                }
                break;
        }
        // Anchoring, reference prices and the summary bar are all recomputed after any date
        // change.
        refreshTimelines();
        updateSummary();
    }

    /**
     * -1 means no price. For a round trip the total is set only when both legs have prices: 80
     * plus 95 gives 175, while 80 with an unpriced return gives -1.
     */
    void updatePrice() {
        double price = departureTimeline.getSelectedPrice();
        if (search.isRoundTrip()) {
            if (price != -1) {
                if (returnTimeline.getSelectedPrice() != -1) {
                    price += returnTimeline.getSelectedPrice();
                } else {
                    price = -1;
                }
            }
        }

        // Flags "unknown" only when every needed date is picked yet no price exists. This
        // separates a missing price from an unfinished selection.
        boolean unknown = departureTimeline.hasSelectedDate() && (!search.isRoundTrip() || returnTimeline
                .hasSelectedDate()) && price == -1;
        summaryBar.setPriceUnknown(unknown);
        summaryBar.setPrice(price);
    }

    public void onClick(View v) {
        // Ignored until the engine is bound. The current browse execution is released, and a new
        // search without a listener is started and stored under its UUID.
        if (searchEngine == null) {
            return;
        }
        cancelSearch();
        SearchEngine.SearchExecutionMetaData metaData = searchEngine.searchBrowse(search, null);
        SearchResultStoreHolder.getStore().saveSearch(metaData.getExecutionUuid(), search, true);

        AnalyticsEvents.trackEvent("ChartDone");
        AnalyticsLogger.logEvent("MonthView", "PriceClick", "Click");
        // Reports how many months each timeline was scrolled ahead, only when at least one month
        // was.
        if (search.isRoundTrip() && returnTimeline.getMonthsScrolledAhead() > 0) {
            HashMap<String, String> args = new HashMap<String, String>();
            args.put("MonthsUserScrolledAhead", String.valueOf(returnTimeline.getMonthsScrolledAhead()));
            AnalyticsEvents.track("ChartScrolling", args);
        }
        if (departureTimeline.getMonthsScrolledAhead() > 0) {
            HashMap<String, String> args = new HashMap<String, String>();
            args.put("MonthsUserScrolledAhead", String.valueOf(departureTimeline.getMonthsScrolledAhead()));
            AnalyticsEvents.track("ChartScrolling", args);
        }

        Intent intent = new Intent(this, ItineraryResultsActivity.class);
        // Uses the same extra keys this activity reads in initialize, and the result returns to
        // onActivityResult under ACTIVITY_RESULT_FILTER.
        intent.putExtra(EXTRA_SEARCH_PARAMETERS, search);
        intent.putExtra(EXTRA_SEARCH_EXECUTION_METADATA, metaData);

        MultiWindowStack.getInstance().addIntent(intent);
        startActivityForResult(intent, ACTIVITY_RESULT_FILTER);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (scaleDetector == null) {
            return super.dispatchTouchEvent(ev);
        } else {
            // Every event goes to the detector first. While a pinch is in progress the event is
            // consumed, so the timelines do not also scroll.
            scaleDetector.onTouchEvent(ev);
            if (scaleDetector.isInProgress()) {
                return true;
            }
            return super.dispatchTouchEvent(ev);
        }
    }

    final void updateSpinners() {
        if (search != null) {
            // A leg counts as loading while no result exists yet or the result reports that leg as
            // loading. The return spinner can only show for round trips.
            final boolean returnTimelineLoading = search.isRoundTrip() && (searchResult == null || searchResult.isInboundLoading());
            final boolean departureTimelineLoading = searchResult == null || searchResult.isOutboundLoading();
            final int returnVisibility = returnTimelineLoading ? View.VISIBLE : View.INVISIBLE;
            final int departureVisibility = departureTimelineLoading ? View.VISIBLE : View.INVISIBLE;
            final CalendarBrowseActivity activity = this;
            // Visibilities are computed on the calling thread and applied on the UI thread. The
            // timeline null checks cover one-way searches, where returnTimeline is never set.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity.returnTimeline != null) {
                        activity.returnTimeline.setDataDownloadingSpinnerVisibility(returnVisibility);
                    }
                    if (activity.departureTimeline != null) {
                        activity.departureTimeline.setDataDownloadingSpinnerVisibility(departureVisibility);
                    }
                }
            });
        }
    }
}
