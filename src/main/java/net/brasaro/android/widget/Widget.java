/*
 * Holds one home-screen widget's saved flight search and draws it with RemoteViews. A refresh
 * builds the base layout, shows a scanning state and starts an asynchronous search. The search
 * callback does one of four things: fills up to three price rows, shows a filtered-out state,
 * shows an error or no-results state, or starts another search with a relaxed copy of the search.
 * The search, filter, last result summaries, fallback search and in-flight execution handle are
 * shared state: refresh, startSearch and its callback change them, and redisplayResults reads
 * them. Each display state builds fresh views through buildRemoteViews and pushes them through
 * AppWidgetManager. Showing results also arms an hourly alarm aimed at the service, and
 * updateRefreshTime asks for a new refresh once the results are a day old.
 */
package net.brasaro.android.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v4.app.TaskStackBuilder;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.RemoteViews;

import com.solvito.util.Logger;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.brasaro.android.R;
import net.brasaro.android.activity.ExecuteSearchActivity;
import net.brasaro.android.activity.RealSearchActivity;
import net.brasaro.android.activity.SearchActivity;
import net.brasaro.android.activity.widget.ServerErrorMessageMapper;
import net.brasaro.android.activity.widget.WidgetConfigurationActivity;
import net.brasaro.android.api.AnalyticsEvents;
import net.brasaro.android.api.AppConfiguration;
import net.brasaro.android.api.SearchEngine;
import net.brasaro.android.api.SearchCallback;
import net.brasaro.android.api.exception.ServerRequestException;
import net.brasaro.android.api.filters.AbstractResultItemFilter;
import net.brasaro.android.api.filters.BrowseDestinationResultItemFilter;
import net.brasaro.android.api.filters.BrowseOriginResultItemFilter;
import net.brasaro.android.api.model.Filter;
import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;
import net.brasaro.android.api.model.routedate.Carrier;
import net.brasaro.android.api.searchresults.SearchResult;
import net.brasaro.android.service.SkyscannerService;

import unnamed.CalendarFactory;
import unnamed.PlaceUrls;

/**
 * Implements Serializable, so every non-transient field below must itself be serializable; the two
 * system handles are excluded and rebuilt on demand.
 */
public class Widget implements Serializable {
    private static final long serialVersionUID = -1321318948526815331L;
    private static final String logTag = Logger.buildTag("Skyscanner", Widget.class);

    /**
     * AlarmManager and PendingIntent are not Serializable, so these are transient and come back
     * null after deserialization; getAlarmManager and getUpdateTimePendingIntent recreate them
     * lazily on first use.
     */
    private transient AlarmManager alarmManager = null;
    private transient PendingIntent updateTimePendingIntent = null;

    // Fallback result configuration
    private static final int FLAG_CHANGED_DESTINATION_TO_CITY = 1;
    /**
     * Each flag is a distinct power of two, so getChangeFlags can OR several together. The
     * switches in showResults match only single flags, so a combination such as 1 | 4 = 5 falls to
     * their default branch.
     */
    private static final int FLAG_CHANGED_DESTINATION_TO_COUNTRY = 2;
    private static final int FLAG_CHANGED_DATES_TO_ANY = 4;
    private static final int FLAG_DISABLED_DIRECT_FLIGHT_ONLY = 8;
    private static final int FLAG_CHANGED_DESTINATION_TO_EVERYWHERE = 16;
    private static final int FLAG_CHANGED_ORIGIN_TO_CITY = 32;
    private static final int FLAG_CHANGED_ORIGIN_TO_COUNTRY = 64;

    /**
     * Label, sublabel and price views of the three result rows a, b and c. They are toggled as one
     * group: hidden in the data-cleared state and made visible before showResults fills the rows
     * in.
     */
    private static final int[] resultViewIds = {
            R.id.widget_result_sublabel_a,
            R.id.widget_result_label_a,
            R.id.widget_result_price_a,
            R.id.widget_result_sublabel_b,
            R.id.widget_result_label_b,
            R.id.widget_result_price_b,
            R.id.widget_result_sublabel_c,
            R.id.widget_result_label_c,
            R.id.widget_result_price_c
    };

    // Widget data:
    private int widgetId;
    /**
     * Null means the widget has no search data, which refresh renders as the data-cleared state
     * with an edit-settings link. refresh can replace it with a copy whose expired dates are
     * widened, and onLocationChanged can move its origin in place.
     */
    private Search search;
    /**
     * Applied only at the first search level. refresh drops it when it changes the search, and
     * clearFilter drops it on request.
     */
    private AbstractResultItemFilter filter;
    private boolean isLocationTracking;
    /**
     * Wall-clock milliseconds of the last full results display. 0 means never, which
     * updateRefreshTime shows as less than an hour.
     */
    private long timeOfLastRefresh;

    // Current search information:
    private SearchEngine.SearchExecutionMetaData searchExecutionMetaData;
    /**
     * Summaries from the latest final result, kept on the widget so redisplayResults can redraw
     * them without searching again.
     */
    private List<SearchResult.ResultItemSummary> cheapestResultSummaries;
    /**
     * Copy of the relaxed search whose results are on screen, or null when the displayed results
     * belong to the widget's own search. redisplayResults uses it to choose between the exact and
     * the fallback message.
     */
    private Search fallbackSearch = null;

    /**
     * Starts with no results, no fallback search and timeOfLastRefresh at 0. A null search is
     * accepted and leads to the data-cleared state on refresh.
     */
    public Widget(final int widgetId, final Search search, final AbstractResultItemFilter filter, final boolean isLocationTracking) {
        this.widgetId = widgetId;
        this.search = search;
        this.filter = filter;
        this.isLocationTracking = isLocationTracking;
    }

    public final int getWidgetId() {
        return widgetId;
    }

    public final Search getSearch() {
        return search;
    }

    public final AbstractResultItemFilter getFilter() {
        return filter;
    }

    /**
     * Only drops the reference; nothing is redrawn until the next display call.
     */
    public final void clearFilter() {
        filter = null;
    }

    public final boolean isLocationTracking() {
        return isLocationTracking;
    }

    public final SearchEngine.SearchExecutionMetaData getSearchExecutionMetaData() {
        return searchExecutionMetaData;
    }

    /**
     * Drops the handle without telling the engine; cancelSearch is the path that also releases the
     * execution.
     */
    public final void clearSearchExecutionMetaData() {
        searchExecutionMetaData = null;
    }

    /**
     * A location-tracking widget searches from the place nearest the latest fix. When that place
     * differs from the current origin, the origin is moved and the service refreshes the widget.
     */
    public final void onLocationChanged(final Context context, final Location location) {
        // No-op unless tracking is on and a search exists, so the search is never dereferenced
        // when null.
        if (!isLocationTracking || search == null) {
            return;
        }
        Place nearest = Place.findNearest(location.getLatitude(), location.getLongitude());
        // A null nearest place, or one equal to the current origin, leaves the search untouched
        // and sends no refresh, so small moves near the same place cost nothing.
        if (nearest != null && !nearest.equals(search.getFrom())) {
            // The stored search itself is changed, so the refresh that follows searches from the
            // new place.
            search.setFrom(nearest);
            Intent intent = new Intent(context, SkyscannerService.class);
            intent.setAction("ACTION_APP_WIDGET_REFRESH");
            intent.putExtra("EXTRA_APP_WIDGET_ID", widgetId);
            // Location-driven refreshes pass false for the analytics flag, unlike the refresh
            // button intent, which passes true.
            intent.putExtra("EXTRA_APP_WIDGET_LOG_FLURRY", false);
            context.startService(intent);
        }
    }

    /**
     * Builds the base layout that every display state starts from: the search summary, the logo
     * and the button click intents. Callers then set alerts, progress and result rows on the
     * returned views before pushing them. With a null search, only the settings button gets an
     * intent.
     */
    private RemoteViews buildRemoteViews(final Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_browse);

        if (search != null) {
            if (search.getFrom() != null) {
                // The tracking icon is set only when an origin exists, together with the origin
                // text.
                views.setViewVisibility(R.id.widget_search_data_from_tracking_icon, isLocationTracking ? View.VISIBLE : View.GONE);
                views.setTextViewText(R.id.widget_search_data_from, PlaceUrls.formatPlace(search.getFrom()));
            }
            if (search.getTo() != null) {
                views.setTextViewText(R.id.widget_search_data_to, PlaceUrls.formatPlace(search.getTo()));
            }
            if (search.getDepartureDate() != null) {
                views.setTextViewText(R.id.widget_date_from, search.getDepartureDate().formatDisplay(context));
            }
            // One-way searches, and round trips without a return date, hide the return date view.
            if (search.isRoundTrip() && search.getReturnDate() != null) {
                views.setTextViewText(R.id.widget_date_to, search.getReturnDate().formatDisplay(context));
                views.setViewVisibility(R.id.widget_date_to, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.widget_date_to, View.GONE);
            }

            if (AppConfiguration.chineseBuild) {
                views.setImageViewResource(R.id.widget_logo, R.drawable.widget_logo_china);
            }
        }

        // Each widget owns seven request codes, 7*id through 7*id+6: +0 refresh, +1 settings, +2
        // view all, +3 the alert link, +4 to +6 the three result rows. Widget 3 uses 21 to 27 and
        // widget 4 starts at 28, so the PendingIntents built from these offsets never share a
        // request code across widgets.
        int basePendingIntentRequestCode = 7 * widgetId;

        // Setup default pending intents for buttons:
        if (search == null) {
            // Without search data, settings opens with no search or filter, and the refresh,
            // view-all and logo buttons get no intent.
            views.setOnClickPendingIntent(R.id.widget_settings, getConfigurationIntent(context, widgetId, basePendingIntentRequestCode + 1, null, null, isLocationTracking));
        } else {
            views.setOnClickPendingIntent(R.id.widget_view_all_button, getSearchResultIntent(context, basePendingIntentRequestCode + 2, search, false));
            views.setOnClickPendingIntent(R.id.widget_settings, getConfigurationIntent(context, widgetId, basePendingIntentRequestCode + 1, search, filter, isLocationTracking));
            views.setOnClickPendingIntent(R.id.widget_refresh_button, getRefreshIntent(context, widgetId, basePendingIntentRequestCode + 0));
            // The same request code 0 and an identical intent for every widget, so all widgets
            // share one logo PendingIntent.
            views.setOnClickPendingIntent(R.id.widget_logo, PendingIntent.getActivity(context, 0, new Intent(context, SearchActivity.class), 0));
        }

        return views;
    }

    /**
     * Redraws the widget and starts a new search for it. The analytics flag passed in only
     * controls analytics events, here and in every state the search ends in.
     */
    public final void refresh(final Context context, final SearchEngine engine, final boolean logFlurry) {
        String refreshMessage = "Refreshing widget with Id: " + this.widgetId;
        // No search data: show the data-cleared message with an edit-settings link instead of
        // searching.
        if (search == null) {
            String.format("Widget %d has no search data, displaying error state", this.widgetId);
            RemoteViews views = buildRemoteViews(context);

            views.setViewVisibility(R.id.widget_results_progressbar, View.GONE);
            views.setViewVisibility(R.id.widget_refresh_button, View.VISIBLE);

            // All nine result views are hidden, since there are no results to show.
            setViewsVisibility(views, resultViewIds, View.GONE);

            views.setViewVisibility(R.id.widget_alert_a, View.VISIBLE);
            views.setTextViewText(R.id.widget_alert_a, context.getResources().getString(R.string.widget_app_data_cleared));

            views.setViewVisibility(R.id.widget_alert_b, View.GONE);
            views.setViewVisibility(R.id.widget_alert_c, View.VISIBLE);
            views.setTextViewText(R.id.widget_alert_c, underlinedText(context, R.string.widget_edit_settings));

            // Just show the settings activity on this card - we have no valid search data to refresh with.
            int basePendingIntentRequestCode = 7 * widgetId;
            // Opens configuration with a null search and location tracking off, so the user sets
            // the widget up from scratch; +3 is the alert link slot.
            views.setOnClickPendingIntent(R.id.widget_alert_c, getConfigurationIntent(context, widgetId, basePendingIntentRequestCode + 3, null, null, false));

            AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views);
        } else {
            search.refreshPlaces();

            // Check if we need to reset the search to open, before we continue this search.
            Search searchToExecute = new Search(search);

            // The copy lets isEqualTo below tell whether anything changed. A departure date
            // earlier than today's day window counts as expired, and both dates are replaced by an
            // anytime window starting today.
            FlexibleDateSkyscanner today = new FlexibleDateSkyscanner(CalendarFactory.getToday(), FlexibleDateSkyscanner.FlexibleWindow.WindowDay);
            if (search.getDepartureDate().isBefore(today)) {
                applyAnytimeWindow(searchToExecute);

                if (logFlurry) {
                    AnalyticsEvents.trackEvent(AnalyticsEvents.WIDGET_EXPIRED_DATE_REPLACED);
                }
            }

            // If the search to execute is different, also reset any filters:
            if (!searchToExecute.isEqualTo(search)) {
                // A changed search replaces the stored one for good and drops the filter, so the
                // first level of the new search runs unfiltered.
                search = searchToExecute;
                filter = null;
            }

            RemoteViews views = buildRemoteViews(context);

            // Hide all result items - we will show them as we receive them:
            for (int i = 0; i < 3; i++) {
                // Rows 0 to 2; showResults makes them visible again as it fills them.
                views.setViewVisibility(ResultItemResources.getLayoutId(i), View.GONE);
            }

            // Scanning state: only the middle alert shows, the progress bar takes the refresh
            // button's place and the refresh age is hidden.
            views.setViewVisibility(R.id.widget_alert_a, View.GONE);
            views.setViewVisibility(R.id.widget_alert_b, View.VISIBLE);
            views.setTextViewText(R.id.widget_alert_b, context.getText(R.string.widget_scanning));
            views.setViewVisibility(R.id.widget_alert_c, View.GONE);

            views.setViewVisibility(R.id.widget_results_progressbar, View.VISIBLE);
            views.setViewVisibility(R.id.time_since_last_refresh, View.INVISIBLE);
            views.setViewVisibility(R.id.widget_refresh_button, View.GONE);

            // Level 0 of the search chain; startSearch first releases any execution still held
            // from an earlier refresh.
            startSearch(context, engine, search, 0, logFlurry);

            AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views);
        }
    }

    /**
     * Runs one level of the search. Level 0 is the widget's own search; levels 1 to 3 are relaxed
     * copies started from the callback when a level finds nothing. The callback acts only on a
     * final result and then shows results, the filtered-out state, an error or no results, or
     * starts the next level. At level 0 the Search passed in is modified by adding the filtered
     * places to its excluded airports.
     */
    public final void startSearch(final Context context, final SearchEngine engine, final Search search, final int fallbackLevel, final boolean logFlurry) {
        // Cancel any prior search
        cancelSearch(engine);

        // For the first level of fallbacks on an origin or destination filter, remove the filtered places from the search:
        if (fallbackLevel == 0) {
            // Level 0 only: places named by an origin or destination filter are added to the
            // search's excluded airports, so the search itself leaves them out. Both checks are
            // independent, and in refresh the search passed in is the widget's stored one.
            if (filter instanceof BrowseOriginResultItemFilter) {
                BrowseOriginResultItemFilter originFilter = (BrowseOriginResultItemFilter) filter;
                Set<Long> destinationsToFilter = originFilter.getDestinationsToFilter();
                Filter searchFilter = ensureFilter(search);
                Set<Place> placesToFilter = toPlaces(destinationsToFilter);
                addPlacesToFilter(searchFilter, placesToFilter);
            }

            if (filter instanceof BrowseDestinationResultItemFilter) {
                BrowseDestinationResultItemFilter destinationFilter = (BrowseDestinationResultItemFilter) filter;
                Set<Long> destinationsToFilter = destinationFilter.getDestinationsToFilter();
                Filter searchFilter = ensureFilter(search);
                Set<Place> placesToFilter = toPlaces(destinationsToFilter);
                addPlacesToFilter(searchFilter, placesToFilter);
            }
        }

        final Widget widget = this;
        // Stays set until the error branch or a final display clears it; a hand-off to the next
        // fallback level leaves it set.
        SkyscannerService.setWidgetSearchInProgress(context, true);
        // The returned handle is kept so that cancelSearch can release this execution later.
        searchExecutionMetaData = engine.search(search, new SearchCallback() {
            @Override
            public void onError(ServerRequestException exception) {
                String message = "Search failed for widget with Id: " + widget.getWidgetId();

                SkyscannerService.setWidgetSearchInProgress(context, false);
                // The server's reason code is mapped to a message resource id for the error state.
                widget.showError(context, ServerErrorMessageMapper.getErrorMessage(exception.getReason()), logFlurry);
                widget.cancelSearch(engine);

                SkyscannerService.scheduleShutdown(context);
            }

            @Override
            public void onSearchResult(SearchResult searchResult, SearchEngine.SearchExecutionMetaData searchExecutionMetaData) {
                String message = "Results received for widget with Id: " + widget.getWidgetId();
                // Cleared on every callback and set again only when fallback results are
                // displayed, so a stale fallback message is never reused.
                widget.fallbackSearch = null;
                // Null or still-pending results are ignored; only the final result drives the
                // display.
                if (searchResult != null && !searchResult.isMoreResultsPending()) {
                    List<SearchResult.ResultItem> prioritizedResultItems = null;

                    // Only the first level applies the widget's filter:
                    AbstractResultItemFilter currentFilter = widget.getFilter();
                    AbstractResultItemFilter appliedFilter = null;
                    // Fallback levels pass a null filter, so the filter never hides results of a
                    // relaxed search.
                    if (fallbackLevel == 0) {
                        appliedFilter = currentFilter;
                    }
                    prioritizedResultItems = searchResult.filterTopResults(appliedFilter, search);
                    // Stored on the widget so that redisplayResults can draw them again later.
                    widget.cheapestResultSummaries = searchResult.buildResultItemSummaries(prioritizedResultItems, search);

                    // Three options here:
                    // 1. We have results to show for this query
                    // 2. We have no results to show because we've been filtered
                    // 3. We have no search results at all - either in this query or fallback level
                    boolean showingCorrectResults = true;
                    if (widget.cheapestResultSummaries == null || widget.cheapestResultSummaries.size() <= 0) {
                        // Filtered-out case: the server returned results, the filter removed all
                        // of them and the filter has entries. The user gets a show-all link
                        // instead of a fallback search.
                        if (searchResult.getResultCount() > 0 && prioritizedResultItems.size() == 0 && appliedFilter != null && appliedFilter.hasFilters()) {
                            widget.showResultsHidden(context);
                        } else {
                            // Levels 0, 1 and 2 can start one more level, so at most three relaxed
                            // searches follow the original, four searches in all.
                            if (fallbackLevel < 3) {
                                // Not final fallback so attempt the next one.
                                // Each applicable relaxation below takes the next fallback level, in order:
                                int nextFallbackLevel = fallbackLevel + 1;
                                // Every relaxation that applies to the widget's search adds one to
                                // fallbackStep. The one whose step equals nextFallbackLevel is
                                // applied, and break leaves the do/while(false) block. Relaxations
                                // always start from widget.search, not from the previous level, so
                                // each level changes one aspect. Example: a dated, direct-only
                                // search to an airport under a city gives step 1 city, step 2
                                // country, step 3 anytime dates. Level 1 then searches the city,
                                // level 2 the country and level 3 anytime dates.
                                int fallbackStep = 0;
                                Search searchToExecute = widget.search;
                                boolean startNewSearch = true;

                                // Node types: 11 airport, 12 city, 15 country
                                do {
                                    // First check if we can simplify an airport TO to a city:
                                    searchToExecute = new Search(searchToExecute);
                                    Place to = searchToExecute.getTo();
                                    // Counts only for an airport whose parent, looked up by id, is
                                    // a city.
                                    if (to.getNodeType() == 11 && to.isAirportUnderParentCity()) {
                                        Place cityTo = Place.findById(to.getParentId());
                                        if (cityTo.isCity()) {
                                            fallbackStep++;
                                            if (nextFallbackLevel == fallbackStep) {
                                                searchToExecute.setTo(cityTo);
                                                break;
                                            }
                                        }
                                    }
                                    // Cities and airports alike widen to the country of the
                                    // original destination, through its countryId.
                                    if (to.getNodeType() == 12 || to.getNodeType() == 11) {
                                        fallbackStep++;
                                        if (nextFallbackLevel == fallbackStep) {
                                            Place countryTo = Place.findById(to.countryId);
                                            searchToExecute.setTo(countryTo);
                                            break;
                                        }
                                    }

                                    // Then loosen date constraints:
                                    if (searchToExecute.getDepartureDate().getWindow() != FlexibleDateSkyscanner.FlexibleWindow.WindowAnytime) {
                                        // Skipped when the dates are already anytime, for example
                                        // after refresh replaced expired dates.
                                        fallbackStep++;
                                        if (nextFallbackLevel == fallbackStep) {
                                            applyAnytimeWindow(searchToExecute);
                                            break;
                                        }
                                    }

                                    // Then relax direct flights only constraint:
                                    if (searchToExecute.isDirectFlightsOnly()) {
                                        // Counts only while direct-only is on; turning it off is
                                        // the single change at this level.
                                        fallbackStep++;
                                        if (nextFallbackLevel == fallbackStep) {
                                            searchToExecute.setDirectFlightsOnly(false);
                                            break;
                                        }
                                    }

                                    // Then widen a country TO:
                                    if (to.getNodeType() == 15) {
                                        // Counts only when the original destination is a country
                                        // node.
                                        fallbackStep++;
                                        if (nextFallbackLevel == fallbackStep) {
                                            searchToExecute.setTo(Place.getCurrent());
                                            break;
                                        }
                                    }

                                    // Then check if we can simplify an airport FROM to a city:
                                    Place from = searchToExecute.getFrom();
                                    // Origin relaxations come last and mirror the destination
                                    // ones: airport to parent city, then city or airport to its
                                    // country.
                                    if (from.getNodeType() == 11 && from.isAirportUnderParentCity()) {
                                        Place cityFrom = Place.findById(from.getParentId());
                                        if (cityFrom.isCity()) {
                                            fallbackStep++;
                                            if (nextFallbackLevel == fallbackStep) {
                                                searchToExecute.setFrom(cityFrom);
                                                break;
                                            }
                                        }
                                    }
                                    if (from.getNodeType() == 12 || from.getNodeType() == 11) {
                                        fallbackStep++;
                                        if (nextFallbackLevel == fallbackStep) {
                                            Place countryFrom = Place.findById(from.countryId);
                                            searchToExecute.setFrom(countryFrom);
                                            break;
                                        }
                                    }

                                    // Falling through every check means no relaxation exists for
                                    // this level, which ends the fallback chain.
                                    searchToExecute = null;
                                } while (false);

                                // A candidate that matches the widget's search by isEqualTo and by
                                // the direct-only flag is not started.
                                if (searchToExecute != null && (searchToExecute.isEqualTo(widget.search) && searchToExecute.isDirectFlightsOnly() == widget.search.isDirectFlightsOnly())) {
                                    startNewSearch = false;
                                }

                                // If we have a new search to try, run it now:
                                if (startNewSearch && searchToExecute != null) {
                                    // Shows the finding-alternatives message while the next level
                                    // runs; startSearch releases this execution before launching
                                    // the next one.
                                    widget.showNoResults(context);
                                    widget.startSearch(context, engine, searchToExecute, fallbackLevel + 1, logFlurry);
                                    // Skips the cleanup below, so the in-progress mark stays set
                                    // for the next level.
                                    showingCorrectResults = false;
                                } else {
                                    // No more fallbacks, we should display the no results screen:
                                    widget.showNoResultsWithChangeSearch(context, logFlurry);
                                }
                            } else {
                                // Final fallback failed, show the no results screen:
                                widget.showNoResultsWithChangeSearch(context, logFlurry);
                            }
                        }
                    } else {
                        // Only level 0 counts as an exact match; deeper levels show a message
                        // naming what was relaxed.
                        widget.showResults(context, search, widget.cheapestResultSummaries, fallbackLevel == 0, logFlurry, false);
                        if (fallbackLevel != 0) {
                            // A copy is kept so that redisplayResults can show these results with
                            // the same fallback message.
                            widget.fallbackSearch = new Search(search);
                        }
                    }

                    // Final outcome reached: clear the in-progress mark, release the execution and
                    // let the service schedule its shutdown.
                    if (showingCorrectResults) {
                        SkyscannerService.setWidgetSearchInProgress(context, false);
                        widget.cancelSearch(engine);

                        SkyscannerService.scheduleShutdown(context);
                    }
                }
            }

            @Override
            public boolean accepts(Class<?> clazz) {
                // Accepts SearchResult and its subclasses only.
                return SearchResult.class.isAssignableFrom(clazz);
            }
        });
    }

    /**
     * Returns the search's filter, first creating and attaching an empty one when none is set, so
     * callers can always add to it.
     */
    private static Filter ensureFilter(final Search search) {
        Filter filter = search.getFilter();
        if (filter == null) {
            filter = new Filter();
            search.setFilter(filter);
        }
        return filter;
    }

    /**
     * Maps each id through Place.findById into a new HashSet, so places that compare equal are
     * kept once.
     */
    private static Set<Place> toPlaces(final Set<Long> destinationsToFilter) {
        HashSet<Place> placesToFilter = new HashSet<Place>();
        for (Long placeId : destinationsToFilter) {
            Place placeToFilter = Place.findById(placeId);
            placesToFilter.add(placeToFilter);
        }
        return placesToFilter;
    }

    /**
     * Existing excluded airports are kept and placesToFilter is added to them.
     */
    private static void addPlacesToFilter(final Filter filter, final Set<Place> placesToFilter) {
        Set<Place> existingAirportsExcluded = filter.getAirportsExcluded();

        // Writing the set back keeps the result correct whether the getter returns the filter's
        // own set or a copy.
        if (existingAirportsExcluded != null) {
            existingAirportsExcluded.addAll(placesToFilter);
            filter.setAirportsExcluded(existingAirportsExcluded);
            return;
        }

        filter.setAirportsExcluded(placesToFilter);
    }

    /**
     * Releases the in-flight execution, if any, by its UUID, and always clears the handle, even
     * when engine is null.
     */
    private void cancelSearch(SearchEngine engine) {
        // Cancel any prior search:
        if (engine != null && searchExecutionMetaData != null) {
            engine.releaseExecution(searchExecutionMetaData.getExecutionUuid());
        }
        searchExecutionMetaData = null;
    }

    /**
     * The span runs from index 0 to the string's length, so the whole text is underlined; used for
     * the tappable alert links.
     */
    private static SpannableString underlinedText(final Context context, int stringId) {
        String string = context.getResources().getString(stringId);
        SpannableString underlinedText = new SpannableString(string);
        underlinedText.setSpan(new UnderlineSpan(), 0, string.length(), 0);
        return underlinedText;
    }

    /**
     * Error state: the message resource in the top alert, a try-again link that sends the refresh
     * broadcast from slot +3, and the refresh button restored in place of the progress bar.
     */
    public final void showError(final Context context, int messageId, final boolean logFlurry) {
        RemoteViews views = buildRemoteViews(context);

        views.setViewVisibility(R.id.widget_results_progressbar, View.GONE);
        views.setViewVisibility(R.id.widget_refresh_button, View.VISIBLE);

        views.setViewVisibility(R.id.widget_alert_a, View.VISIBLE);
        views.setTextViewText(R.id.widget_alert_a, context.getResources().getString(messageId));

        views.setViewVisibility(R.id.widget_alert_b, View.GONE);
        views.setViewVisibility(R.id.widget_alert_c, View.VISIBLE);
        views.setTextViewText(R.id.widget_alert_c, underlinedText(context, R.string.widget_try_again));

        int basePendingIntentRequestCode = 7 * widgetId;
        views.setOnClickPendingIntent(R.id.widget_alert_c, getRefreshIntent(context, widgetId, basePendingIntentRequestCode + 3));

        if (logFlurry) {
            // Logged with the widget's stored search parameters.
            AnalyticsEvents.track(AnalyticsEvents.WIDGET_DISPLAYED_NO_CONNECTION, AnalyticsEvents.searchParams(search));
        }

        AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views);
    }

    /**
     * Interim state while the next fallback level runs: the no-results and finding-alternatives
     * texts, with no link.
     */
    public final void showNoResults(final Context context) {
        RemoteViews views = buildRemoteViews(context);

        views.setTextViewText(R.id.widget_alert_a, context.getResources().getString(R.string.widget_noresults));
        views.setTextViewText(R.id.widget_alert_b, context.getResources().getString(R.string.widget_finding_alternatives));
        views.setViewVisibility(R.id.widget_alert_c, View.GONE);

        AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views);
    }

    /**
     * Final no-results state. The change-search link opens configuration with the current search,
     * filter and tracking flag, so they can be edited rather than re-entered.
     */
    public final void showNoResultsWithChangeSearch(final Context context, final boolean logFlurry) {
        RemoteViews views = buildRemoteViews(context);

        views.setViewVisibility(R.id.widget_results_progressbar, View.GONE);
        views.setViewVisibility(R.id.widget_refresh_button, View.VISIBLE);

        views.setViewVisibility(R.id.widget_alert_a, View.VISIBLE);
        views.setTextViewText(R.id.widget_alert_a, context.getResources().getString(R.string.widget_noresults));

        views.setViewVisibility(R.id.widget_alert_b, View.GONE);
        views.setViewVisibility(R.id.widget_alert_c, View.VISIBLE);
        views.setTextViewText(R.id.widget_alert_c, underlinedText(context, R.string.widget_change_search));

        int basePendingIntentRequestCode = 7 * widgetId;
        // Uses FLAG_CANCEL_CURRENT through getConfigurationIntent, so the link always carries the
        // search as it stands now.
        views.setOnClickPendingIntent(R.id.widget_alert_c, getConfigurationIntent(context, widgetId, basePendingIntentRequestCode + 3, search, filter, isLocationTracking));

        if (logFlurry) {
            AnalyticsEvents.track(AnalyticsEvents.WIDGET_DISPLAYED_NO_RESULTS, AnalyticsEvents.searchParams(search));
        }

        AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views);
    }

    /**
     * Shown when the filter hid every result. The show-all link broadcasts a clear-filters action
     * for this widget to the widget provider, and the refresh timer restarts as it does for real
     * results.
     */
    public final void showResultsHidden(final Context context) {
        RemoteViews views = buildRemoteViews(context);

        views.setViewVisibility(R.id.widget_results_progressbar, View.GONE);
        views.setViewVisibility(R.id.widget_refresh_button, View.VISIBLE);

        views.setViewVisibility(R.id.widget_alert_a, View.VISIBLE);
        views.setTextViewText(R.id.widget_alert_a, context.getResources().getString(R.string.widget_results_hidden));

        views.setViewVisibility(R.id.widget_alert_b, View.GONE);
        views.setViewVisibility(R.id.widget_alert_c, View.VISIBLE);
        views.setTextViewText(R.id.widget_alert_c, underlinedText(context, R.string.widget_show_all));

        int basePendingIntentRequestCode = 7 * widgetId;
        Intent clearFiltersIntent = new Intent(context, SkyscannerAppWidgetProvider.class);
        clearFiltersIntent.setAction("ACTION_APP_WIDGET_CLEAR_FILTERS");
        clearFiltersIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        views.setOnClickPendingIntent(R.id.widget_alert_c, PendingIntent.getBroadcast(context, basePendingIntentRequestCode + 3, clearFiltersIntent, 0));

        scheduleRefreshTimer(context, views);
        AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views);
    }

    /**
     * Draws up to three result rows from the summaries. exactMatch hides the alerts; otherwise the
     * top alert names the relaxation, found by comparing the stored search with searchForResults.
     * updateTimeOnly only redraws the refresh age and keeps the timestamp and alarm, which is what
     * redisplayResults needs.
     */
    public final void showResults(final Context context, Search searchForResults, final List<SearchResult.ResultItemSummary> cheapestResultSummaries, final boolean exactMatch, final boolean logFlurry, final boolean updateTimeOnly) {
        RemoteViews views = buildRemoteViews(context);

        setViewsVisibility(views, resultViewIds, View.VISIBLE);

        views.setViewVisibility(R.id.widget_results_progressbar, View.GONE);
        views.setViewVisibility(R.id.widget_refresh_button, View.VISIBLE);

        // Delegates to the change-search state. That method pushes its own views, so the views
        // built here are not pushed.
        if (cheapestResultSummaries == null || cheapestResultSummaries.size() == 0) {
            // We have no results for any criteria, hide all results, show error message and visit set search screen:
            showNoResultsWithChangeSearch(context, logFlurry);
            return;

        } else {
            // We have results, show them:
            boolean useFallbackResultMessage = false;
            if (exactMatch) {
                // Displaying results for the default query:
                views.setViewVisibility(R.id.widget_alert_a, View.GONE);
                views.setViewVisibility(R.id.widget_alert_b, View.GONE);
                views.setViewVisibility(R.id.widget_alert_c, View.GONE);
            } else {
                // Displaying results for a fallback query:
                useFallbackResultMessage = true;
                views.setViewVisibility(R.id.widget_alert_a, View.VISIBLE);

                // Choose the message that corresponds to the type of search results we are showing:
                String fallbackResultMessage;
                // Compares the stored search with the search whose results these are. Only a
                // single flag selects a specific message; for example a destination changed to the
                // everywhere type together with widened dates gives 16 | 4 = 20 and the generic
                // message.
                switch (getChangeFlags(search, searchForResults)) {
                    case FLAG_CHANGED_ORIGIN_TO_CITY:
                    case FLAG_CHANGED_ORIGIN_TO_COUNTRY:
                        Place from = searchForResults.getFrom();
                        String fromString = PlaceUrls.formatPlace(from);
                        // The origin variant names the relaxed origin, so the user sees which city
                        // or country the departures came from.
                        fallbackResultMessage = String.format(
                                context.getString(R.string.widget_result_no_results_alternative_departure_airports_in),
                                fromString);
                        break;
                    case FLAG_CHANGED_DESTINATION_TO_CITY:
                    case FLAG_CHANGED_DESTINATION_TO_COUNTRY:
                    case FLAG_CHANGED_DESTINATION_TO_EVERYWHERE:
                        fallbackResultMessage = context.getString(R.string.widget_result_no_results_alternative_destinations);
                        break;
                    case FLAG_CHANGED_DATES_TO_ANY:
                        fallbackResultMessage = context.getString(R.string.widget_result_no_results_alternative_dates);
                        break;
                    case FLAG_DISABLED_DIRECT_FLIGHT_ONLY:
                        fallbackResultMessage = context.getString(R.string.widget_result_no_results_indirect_flights);
                        break;
                    default:
                        fallbackResultMessage = context.getString(R.string.widget_result_no_results_showing_alternatives);
                        break;
                }

                views.setTextViewText(R.id.widget_alert_a, fallbackResultMessage);
                views.setViewVisibility(R.id.widget_alert_b, View.GONE);
                views.setViewVisibility(R.id.widget_alert_c, View.GONE);
            }

            // With a fallback message, slot 0 is skipped and slots 1 and 2 hold at most two
            // results; exact matches fill slots 0 to 2. Summaries beyond slot 2 are ignored.
            int index = useFallbackResultMessage ? 1 : 0;
            for (SearchResult.ResultItemSummary cheapestResultSummary : cheapestResultSummaries) {
                boolean isOverflow = false;
                if (index >= 3) {
                    isOverflow = true;
                }

                if (isOverflow) {
                } else {
                    // A missing summary, or a price at or above Float.MAX_VALUE, is treated as
                    // having no price.
                    if (cheapestResultSummary != null && !(cheapestResultSummary.price >= Float.MAX_VALUE)) {
                        views.setViewVisibility(ResultItemResources.getLayoutId(index), View.VISIBLE);
                        views.setViewVisibility(ResultItemResources.getRemoveButtonId(index), View.GONE);

                        // Route labels and sublabels:
                        views.setTextViewText(ResultItemResources.getLabelId(index), ResultLabelFormatter.buildRouteText(searchForResults, cheapestResultSummary.searchPatch));
                        views.setTextViewText(ResultItemResources.getPriceId(index), ResultItemResources.formatPrice(context, cheapestResultSummary));
                        String sublabelText = ResultLabelFormatter.buildSublabel(context, searchForResults, cheapestResultSummary);

                        if (sublabelText != null && sublabelText.length() > 0) {
                            views.setTextViewText(ResultItemResources.getSublabelId(index), sublabelText);

                            views.setViewVisibility(ResultItemResources.getSublabelId(index), View.VISIBLE);
                        } else {
                            views.setViewVisibility(ResultItemResources.getSublabelId(index), View.GONE);
                        }
                    } else {
                        // We need the layout to fill empty space:
                        views.setViewVisibility(ResultItemResources.getLayoutId(index), View.INVISIBLE);
                    }

                    // A null summary still uses up a slot but gets no click intent.
                    if (cheapestResultSummary == null) {
                        index++;
                        continue;
                    }

                    // Build a search to apply to the search engine using the search results:
                    Search searchToExecute = new Search(searchForResults);
                    // Each non-null patch field replaces the origin, destination or dates of the
                    // copy, so a tap opens a search narrowed to that row.
                    SearchResult.SearchPatch searchPatch = cheapestResultSummary.searchPatch;
                    if (searchPatch.origin != null) {
                        searchToExecute.setFrom(searchPatch.origin);
                    }
                    if (searchPatch.destination != null) {
                        searchToExecute.setTo(searchPatch.destination);
                    }
                    if (searchPatch.outDate != null) {
                        searchToExecute.setDepartureDate(searchPatch.outDate);
                    }
                    if (searchPatch.inDate != null) {
                        searchToExecute.setReturnDate(searchPatch.inDate);
                    }
                    if (searchPatch.carrierToInclude != null) {
                        Filter carrierFilter = ensureFilter(searchToExecute);
                        HashSet<Carrier> carriersToInclude = new HashSet<Carrier>();
                        carriersToInclude.add(searchPatch.carrierToInclude);

                        // Replaces any earlier included carriers with just the patch's carrier.
                        carrierFilter.setCarriersIncluded(carriersToInclude);
                        searchToExecute.setFilter(carrierFilter);
                    }

                    int basePendingIntentRequestCode = 7 * widgetId;
                    // Slots 0 to 2 map to request codes base+4 to base+6, one per row.
                    views.setOnClickPendingIntent(ResultItemResources.getLayoutId(index), getSearchResultIntent(context, basePendingIntentRequestCode + 4 + index, searchToExecute, true));

                    index++;
                }
            }
        }

        if (logFlurry) {
            if (exactMatch) {
                AnalyticsEvents.track(AnalyticsEvents.WIDGET_DISPLAYED_RESULTS, AnalyticsEvents.searchParams(searchForResults));
            } else {
                // Build the fallback type to pass to markets statistics:
                Map<String, String> eventParams = AnalyticsEvents.searchParams(searchForResults);
                String fallbackType;
                // The same single-flag rule as the message switch; any combination of flags is
                // reported as ChangedUnknown.
                switch (getChangeFlags(search, searchForResults)) {
                    case FLAG_DISABLED_DIRECT_FLIGHT_ONLY:
                        fallbackType = "DisabledDirectOnly";
                        break;
                    case FLAG_CHANGED_ORIGIN_TO_CITY:
                        fallbackType = "ChangedOriginToCity";
                        break;
                    case FLAG_CHANGED_ORIGIN_TO_COUNTRY:
                        fallbackType = "ChangedOriginToCountry";
                        break;
                    case FLAG_CHANGED_DESTINATION_TO_CITY:
                        fallbackType = "ChangedDestinationToCity";
                        break;
                    case FLAG_CHANGED_DESTINATION_TO_COUNTRY:
                        fallbackType = "ChangedDestinationToCountry";
                        break;
                    case FLAG_CHANGED_DATES_TO_ANY:
                        fallbackType = "ChangedDatesToAny";
                        break;
                    case FLAG_CHANGED_DESTINATION_TO_EVERYWHERE:
                        fallbackType = "ChangedDestinationToEverywhere";
                        break;
                    default:
                        fallbackType = "ChangedUnknown";
                        break;
                }
                eventParams.put("FallbackType", fallbackType);
                AnalyticsEvents.track(AnalyticsEvents.WIDGET_DISPLAYED_FALLBACK_RESULTS, eventParams);
            }
        }

        // redisplayResults passes true and only updates the age text; every other caller resets
        // the timestamp and re-arms the hourly alarm.
        if (updateTimeOnly) {
            updateRefreshTime(context, views);
        } else {
            scheduleRefreshTimer(context, views);
        }

        // Update the host with the new set of results (or no results as appropriate):
        AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views);

    }

    /**
     * Records now as the refresh time, shows the age text and arms an hourly repeating RTC alarm
     * that first fires one hour from now. Arming again with the same PendingIntent replaces the
     * earlier alarm, so repeated calls keep a single alarm per widget.
     */
    private void scheduleRefreshTimer(final Context context, final RemoteViews views) {
        // Set refresh timestamp:
        timeOfLastRefresh = CalendarFactory.getCalendar().getTimeInMillis();

        // Update the refresh time display:
        updateRefreshTime(context, views);

        // Start the update timer:
        Calendar triggerTime = CalendarFactory.getCalendar();
        // 1000 * 60 * 60 = 3,600,000 ms, one hour, the same value as the repeat interval below.
        // RTC alarms do not wake a sleeping device.
        triggerTime.add(Calendar.MILLISECOND, 1000 * 60 * 60);
        getAlarmManager(context).setRepeating(AlarmManager.RTC, triggerTime.getTimeInMillis(), 1000 * 60 * 60, getUpdateTimePendingIntent(context));
        String.format("Starting widget update time since last refresh timer - trigger at: %s; repeat interval: %s, widgetId: ", triggerTime.toString(), Long.toString(60) + widgetId);
    }

    /**
     * Redraws the stored results without searching or logging analytics. fallbackSearch decides
     * between the exact and the fallback message.
     */
    public final void redisplayResults(final Context context) {
        // Display the correct set of results to match the current filters:
        if (fallbackSearch == null) {
            // Display the results for the widget's own search:
            showResults(context, search, cheapestResultSummaries, true, false, true);
        } else {
            // We need to show fallback set of results:
            showResults(context, fallbackSearch, cheapestResultSummaries, false, false, true);
        }
    }

    /**
     * Renders the whole hours since the last refresh and asks the service for a new refresh once
     * the results are 24 hours old or more.
     */
    private void updateRefreshTime(final Context context, final RemoteViews views) {
        int hoursSinceUpdate;
        if (timeOfLastRefresh == 0) {
            hoursSinceUpdate = 0;
        } else {
            // Calculate/get hours since:
            long oneHour = 60 * 60 * 1000;
            // Integer division truncates: 90 minutes gives 1, and 23 hours 59 minutes gives 23.
            hoursSinceUpdate = (int) (((CalendarFactory.getCalendar().getTimeInMillis() - timeOfLastRefresh) / oneHour));
        }

        // Set up time since last refresh string:
        String timeSinceRefreshText;

        // 0 shows the under-an-hour text and 1 the singular text; larger values use the formatted
        // plural, so 25 gives the plural text with 25.
        if (hoursSinceUpdate == 0) {
            timeSinceRefreshText = context.getString(R.string.widget_refresh_time_less_than_hour);
        } else if (hoursSinceUpdate == 1) {
            timeSinceRefreshText = context.getString(R.string.widget_refresh_time_hour);
        } else {
            timeSinceRefreshText = String.format(context.getString(R.string.widget_refresh_time_hours), hoursSinceUpdate);
        }

        String hoursMessage = "hoursSinceUpdate=" + hoursSinceUpdate;
        // Sends a refresh request on every call while the age is 24 hours or more, with the
        // analytics flag false.
        if (hoursSinceUpdate >= 24) {
            // Results are a day old, ask the service to refresh the widget:
            Intent intent = new Intent(context, SkyscannerService.class);
            intent.setAction("ACTION_APP_WIDGET_REFRESH");
            intent.putExtra("EXTRA_APP_WIDGET_ID", widgetId);
            intent.putExtra("EXTRA_APP_WIDGET_LOG_FLURRY", false);
            context.startService(intent);
        }

        // Update the last updated time text on the widget:
        views.setTextViewText(R.id.time_since_last_refresh, timeSinceRefreshText);
        views.setViewVisibility(R.id.time_since_last_refresh, View.VISIBLE);
    }

    /**
     * Cancelling matches alarms by an equal PendingIntent, so one rebuilt after deserialization
     * still matches: it has the same request code, component and action.
     */
    public final void cancelRefreshTimer(final Context context) {
        // Ensure that if an update was already scheduled the previous one is cancelled:
        getAlarmManager(context).cancel(getUpdateTimePendingIntent(context));
        String.format("Stopping widget update timer, Widget Id: " + widgetId);
    }

    /**
     * Request code widgetId gives each widget its own update-time intent; FLAG_UPDATE_CURRENT
     * keeps an existing PendingIntent and replaces its extras.
     */
    private PendingIntent getUpdateTimePendingIntent(final Context context) {
        if (updateTimePendingIntent == null) {
            Intent intent = new Intent(context, SkyscannerService.class);
            intent.setAction("ACTION_APP_WIDGET_UPDATE_TIME_SINCE_LAST_REFRESH");
            intent.putExtra("EXTRA_APP_WIDGET_ID", widgetId);
            updateTimePendingIntent = PendingIntent.getService(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return updateTimePendingIntent;
    }

    private AlarmManager getAlarmManager(final Context context) {
        if (alarmManager == null) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        return alarmManager;
    }

    /**
     * Departure and, for round trips, return date become the same anytime-window date starting
     * today.
     */
    private static void applyAnytimeWindow(final Search search) {
        FlexibleDateSkyscanner today = new FlexibleDateSkyscanner(CalendarFactory.getToday(), FlexibleDateSkyscanner.FlexibleWindow.WindowAnytime);

        search.setDepartureDate(today);
        if (search.isRoundTrip()) {
            search.setReturnDate(today);
        }
    }

    /**
     * Returns the OR of a flag for each way alternativeSearch differs from originalSearch:
     * destination node type (12 city, 15 country, 17 sets the everywhere flag), date window,
     * direct-only turned off, and origin node type (12 city, 15 country). A node type change to
     * any other value sets no flag. Example: an airport destination becoming a city with the same
     * window gives 1.
     */
    private static int getChangeFlags(final Search originalSearch, final Search alternativeSearch) {
        int flags = 0;
        if (originalSearch.getTo().getNodeType() != alternativeSearch.getTo().getNodeType()) {
            // Alternative search has destination replaced with a city, a country or everywhere:
            if (alternativeSearch.getTo().getNodeType() == 12) {
                flags |= FLAG_CHANGED_DESTINATION_TO_CITY;
            } else if (alternativeSearch.getTo().getNodeType() == 15) {
                flags |= FLAG_CHANGED_DESTINATION_TO_COUNTRY;
            } else if (alternativeSearch.getTo().getNodeType() == 17) {
                flags |= FLAG_CHANGED_DESTINATION_TO_EVERYWHERE;
            }
        }

        // Any difference in window sets the dates flag, not only a change to anytime.
        if (originalSearch.getDepartureDate().getWindow() != alternativeSearch.getDepartureDate().getWindow()) {
            // Alternative search has a different date window:
            flags |= FLAG_CHANGED_DATES_TO_ANY;
        }

        // Only a change from direct-only to not direct-only counts; the reverse sets nothing.
        if (originalSearch.isDirectFlightsOnly() && !alternativeSearch.isDirectFlightsOnly()) {
            // Alternative search no longer requires direct flights only:
            flags |= FLAG_DISABLED_DIRECT_FLIGHT_ONLY;
        }

        if (originalSearch.getFrom().getNodeType() != alternativeSearch.getFrom().getNodeType()) {
            // Alternative search has origin replaced with a city or a country:
            if (alternativeSearch.getFrom().getNodeType() == 12) {
                flags |= FLAG_CHANGED_ORIGIN_TO_CITY;
            } else if (alternativeSearch.getFrom().getNodeType() == 15) {
                flags |= FLAG_CHANGED_ORIGIN_TO_COUNTRY;
            }
        }

        return flags;
    }

    private static void setViewsVisibility(RemoteViews views, int[] viewIds, final int visibility) {
        for (int viewId : viewIds) {
            views.setViewVisibility(viewId, visibility);
        }
    }

    // PendingIntents:

    private static PendingIntent getConfigurationIntent(final Context context, final int appWidgetId, final int requestCode, final Search search, final AbstractResultItemFilter filter, final boolean isLocationTracking) {
        // Opens configuration in a new task, clearing activities above it, with the widget id,
        // search, filter and tracking flag as extras.
        Intent intent = new Intent(context, WidgetConfigurationActivity.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("EXTRA_APP_WIDGET_SEARCH", search);
        intent.putExtra("EXTRA_APP_WIDGET_FILTER", filter);
        intent.putExtra("EXTRA_APP_WIDGET_LOCATION_TRACKING", isLocationTracking);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // FLAG_CANCEL_CURRENT discards an earlier PendingIntent with the same request code, so the
        // activity always receives the current extras.
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

    }

    private static PendingIntent getRefreshIntent(final Context context, final int appWidgetId, final int requestCode) {
        // Broadcasts a refresh to the widget provider with analytics on. Flags 0 reuse an existing
        // matching PendingIntent unchanged, and its extras depend only on the widget id.
        Intent intent = new Intent(context, SkyscannerAppWidgetProvider.class);
        intent.setAction("ACTION_APP_WIDGET_REFRESH");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("EXTRA_APP_WIDGET_LOG_FLURRY", true);
        return PendingIntent.getBroadcast(context, requestCode, intent, 0);
    }

    private static PendingIntent getSearchResultIntent(final Context context, final int requestCode, final Search search, boolean fromResult) {
        // Build an intent with correct stack up:
        Intent intent = new Intent(context, RealSearchActivity.class);
        // The search screen is placed under the results screen, and both get the same search, so
        // going back from the results returns to the search screen. fromResult selects which
        // trigger extra the results screen receives.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_SEARCH_PARAMETERS", search);

        // Build the set of results to display:
        Intent executeSearchIntent = new Intent(context, ExecuteSearchActivity.class);
        executeSearchIntent.setAction("ACTION_EXECUTE_SEARCH");
        executeSearchIntent.putExtra("EXTRA_SEARCH_PARAMETERS", search);
        if (fromResult) {
            executeSearchIntent.putExtra("EXTRA_TRIGGERED_FROM_WIDGET_RESULT", true);
        } else {
            executeSearchIntent.putExtra("EXTRA_TRIGGERED_FROM_WIDGET_SEARCH", true);
        }
        executeSearchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Wrap both intents in a back stack:
        return TaskStackBuilder.from(context)
                .addNextIntent(intent)
                .addNextIntent(executeSearchIntent)
                .getPendingIntent(requestCode, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
