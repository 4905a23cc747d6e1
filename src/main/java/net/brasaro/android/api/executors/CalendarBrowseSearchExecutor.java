/*
 * Runs a calendar browse as a queue of month spans. Each span pairs an outbound window index (0 to
 * 12, counted from the current month) with an inbound index, or with -1 for a one-way trip. The
 * constructor builds the shared month windows, turns the requested dates into a first span and,
 * when autoQueueLegs is set, queues the neighbouring months. scheduleNext picks the pending span
 * nearest the focused months and rewrites the search's dates to it. onSearchResult then moves that
 * span to the completed set and updates the pending flags on the result.
 */
package net.brasaro.android.api.executors;

import com.solvito.util.DateUtils;
import com.solvito.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.destinations.CalendarBrowseMonth;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;
import net.brasaro.android.api.model.destinations.MonthSpan;
import net.brasaro.android.api.searchresults.CalendarBrowseSearchResult;
import net.brasaro.android.api.searchresults.SearchResult;

import unnamed.CalendarBrowseResultParser;
import unnamed.CalendarFactory;
import unnamed.ResultParser;

public class CalendarBrowseSearchExecutor extends AbstractSearchExecutor {
    private static final String LOG_TAG = Logger.buildTag("SkyscannerSearch", CalendarBrowseSearchExecutor.class);

    /**
     * Start of the browse range, set to today when the executor is built; day offsets and month
     * shifts are measured from it.
     */
    private Date windowStart;

    /**
     * The day the shared month windows were last built for; a new executor rebuilds them when
     * today's date differs.
     */
    private static Date today;
    /**
     * Shared by every instance: 13 windows of day offsets from today, with index 0 running to the
     * end of the current month and each later index covering one whole calendar month.
     */
    private static List<CalendarBrowseMonth> monthWindows;

    /**
     * Latest parsed result, kept so its pending flags can be refreshed when spans are added later.
     */
    private CalendarBrowseSearchResult browseResult;

    /**
     * The span sent by the last scheduleNext call; it stays pending until its result arrives.
     */
    private MonthSpan activeMonth;
    private boolean autoQueueLegs = true;
    /**
     * Window indexes of the focused outbound and inbound months; inbound stays -1 for a one-way
     * trip.
     */
    private int outboundIndex = -1;
    private int inboundIndex = -1;
    /**
     * Spans still to fetch and spans already fetched; isQueued checks both so no span is queued
     * twice.
     */
    private Set<MonthSpan> pendingMonths;
    private Set<MonthSpan> completedMonths;

    /**
     * The parser gets the browse start, the day span of all windows from getMonthCount, and the
     * direct-only flag.
     */
    @Override
    public final ResultParser createRequest() {
        return new CalendarBrowseResultParser(windowStart, getMonthCount(), search.isDirectFlightsOnly());
    }

    /**
     * The result is cached through the base class while the search still holds the dates set by
     * scheduleNext. The active span is then completed before refreshBrowseState, so the flags and
     * setMoreResultsPending see only spans still outstanding.
     */
    @Override
    public final void onSearchResult(SearchResult result, ResponseData session) {
        CalendarBrowseSearchResult browseResult = (CalendarBrowseSearchResult)result;
        super.onSearchResult(browseResult, session);

        if (activeMonth != null) {
            String message = "Completed search for: " + activeMonth;
            completedMonths.add(activeMonth);
            pendingMonths.remove(activeMonth);
            activeMonth = null;
        }

        this.browseResult = browseResult;
        refreshBrowseState();
        browseResult.setMoreResultsPending(!pendingMonths.isEmpty());
    }

    /**
     * Returns a new search whose dates are month windows, with year windows clamped by
     * clampToYear. For a one-way trip only the departure changes: a year window is clamped, and
     * any other window is copied. For a round trip each pair of outbound and inbound windows is
     * mapped to month windows, and the branches that compare the legs keep the return no earlier
     * than the departure.
     */
    @Override
    protected final Search adjustSearch(Search search) {
        // Make sure the search is now time-limited
        FlexibleDateSkyscanner outboundDate = search.getDepartureDate();
        FlexibleDateSkyscanner inboundDate = search.getReturnDate();
        // Holds the caller's outbound date, because outboundDate is replaced below while the
        // inbound year and anytime cases still need the original.
        FlexibleDateSkyscanner requestedOutbound = outboundDate;

        Search newSearch;
        if (!search.isRoundTrip()) {
            // We only want a year for oneway
            if (outboundDate.getWindow() == FlexibleDateSkyscanner.FlexibleWindow.WindowYear) {
                outboundDate = yearWindowFrom(outboundDate);
            } else {
                outboundDate = new FlexibleDateSkyscanner(outboundDate);
            }

            newSearch = new Search(search);
            newSearch.setDepartureDate(outboundDate);
        }
        else {
            switch (outboundDate.getWindow()) {
                case WindowDay: {
                    outboundDate = new FlexibleDateSkyscanner(outboundDate.getDate(), FlexibleDateSkyscanner.FlexibleWindow.WindowMonth);

                    switch(inboundDate.getWindow()) {
                        case WindowDay:
                        case WindowMonth:
                            inboundDate = new FlexibleDateSkyscanner(inboundDate.getDate(), FlexibleDateSkyscanner.FlexibleWindow.WindowMonth);
                            break;
                        case WindowYear:
                            // A year-long return is anchored on the requested departure: if both
                            // fall in the same year, the window starts on the departure's day;
                            // otherwise it starts on 1 January of the return's year.
                            inboundDate = clampToYear(requestedOutbound.getDate(), inboundDate);
                            break;
                        case WindowAnytime:
                            // An open return is searched in the requested departure's month.
                            inboundDate = new FlexibleDateSkyscanner(requestedOutbound.getDate(), FlexibleDateSkyscanner.FlexibleWindow.WindowMonth);
                            break;
                    }

                    break;
                }
                case WindowMonth: {
                    outboundDate = new FlexibleDateSkyscanner(outboundDate.getDate(), FlexibleDateSkyscanner.FlexibleWindow.WindowMonth);

                    switch(inboundDate.getWindow()) {
                        case WindowDay:
                        case WindowMonth:
                            inboundDate = new FlexibleDateSkyscanner(inboundDate.getDate(), FlexibleDateSkyscanner.FlexibleWindow.WindowMonth);
                            break;
                        case WindowYear:
                            inboundDate = clampToYear(requestedOutbound.getDate(), inboundDate);
                            break;
                        case WindowAnytime:
                            inboundDate = new FlexibleDateSkyscanner(requestedOutbound.getDate(), FlexibleDateSkyscanner.FlexibleWindow.WindowMonth);
                            break;
                    }

                    break;
                }
                case WindowYear: {
                    outboundDate = yearWindowFrom(outboundDate);

                    switch(inboundDate.getWindow()) {
                        case WindowDay:
                        case WindowMonth:
                            inboundDate = new FlexibleDateSkyscanner(inboundDate.getDate(), FlexibleDateSkyscanner.FlexibleWindow.WindowMonth);
                            break;
                        case WindowYear:
                            inboundDate = yearWindowFrom(inboundDate);
                            // A return whose clamped year start falls before the clamped departure
                            // is moved into the departure's month.
                            if (inboundDate.isBefore(outboundDate)) {
                                inboundDate = new FlexibleDateSkyscanner(outboundDate.getDate(), FlexibleDateSkyscanner.FlexibleWindow.WindowMonth);
                            }
                            break;
                        case WindowAnytime:
                            inboundDate = yearWindowFrom(requestedOutbound);
                            break;
                    }

                    // If the departure still lies after the return, for example a day or month
                    // return earlier than the clamped year start, the departure is pulled back to
                    // the return's month.
                    if (outboundDate.isAfter(inboundDate)) {
                        outboundDate = new FlexibleDateSkyscanner(inboundDate.getDate(), FlexibleDateSkyscanner.FlexibleWindow.WindowMonth);
                    }

                    break;
                }
                case WindowAnytime: {
                    outboundDate = new FlexibleDateSkyscanner(windowStart, FlexibleDateSkyscanner.FlexibleWindow.WindowMonth);

                    switch (inboundDate.getWindow()) {
                        case WindowDay:
                        case WindowMonth: {
                            inboundDate = new FlexibleDateSkyscanner(inboundDate.getDate(), FlexibleDateSkyscanner.FlexibleWindow.WindowMonth);
                            // A return month before the browse start month is lifted to that
                            // month.
                            if (inboundDate.isBefore(outboundDate)) {
                                inboundDate = new FlexibleDateSkyscanner(outboundDate.getDate(), FlexibleDateSkyscanner.FlexibleWindow.WindowMonth);
                            }
                            break;
                        }
                        case WindowYear: {
                            inboundDate = yearWindowFrom(inboundDate);
                            break;
                        }
                        case WindowAnytime: {
                            inboundDate = new FlexibleDateSkyscanner(windowStart, FlexibleDateSkyscanner.FlexibleWindow.WindowMonth);
                            break;
                        }
                    }

                    break;
                }
            }

            assert outboundDate != null : "Need a departure date for url for browse";
            assert inboundDate != null : "Need a return date for url for browse";

            newSearch = new Search(search);
            newSearch.setDepartureDate(outboundDate);
            newSearch.setReturnDate(inboundDate);
        }

        return newSearch;
    }

    /**
     * Clamps a year-window date against the browse start.
     */
    private FlexibleDateSkyscanner yearWindowFrom(FlexibleDateSkyscanner date) {
        return clampToYear(windowStart, date);
    }

    /**
     * Returns a month window that starts at clampedDate's day, taken as the UTC start of day, when
     * date falls in the same calendar year as clampedDate. Otherwise the window starts at 1
     * January of date's year, in local time. Example: with the browse start in year Y, a date in Y
     * gives the browse start's day, and a date in Y+1 gives 1 January of Y+1.
     */
    private static FlexibleDateSkyscanner clampToYear(Date clampedDate, FlexibleDateSkyscanner date) {
        Calendar start = CalendarFactory.calendar();
        start.setTime(date.getDate());
        int year = start.get(Calendar.YEAR);
        start.setTime(clampedDate);

        Date newDate;
        if (start.get(Calendar.YEAR) != year) {
            Calendar calendar = Calendar.getInstance();
            // Starting from the start of today before setting the year, month and day leaves the
            // time of day at midnight.
            calendar.setTime(DateUtils.startOfDay(new Date(), TimeZone.getDefault()));
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, Calendar.JANUARY);
            calendar.set(Calendar.DAY_OF_MONTH, 1);

            newDate = calendar.getTime();
        } else {
            newDate = DateUtils.startOfDay(clampedDate, TimeZone.getTimeZone("UTC"));
        }

        return new FlexibleDateSkyscanner(newDate, FlexibleDateSkyscanner.FlexibleWindow.WindowMonth);
    }

    /**
     * Queues the months next to the focused month of the given leg. For a one-way trip it queues
     * the spans one month before and one month after outbound. For a round trip only the given leg
     * moves, by one month each way. When a move would put outbound after inbound, addMonthRange
     * turns it into a span with both legs in the same month. Example with outbound 3 and inbound
     * 5: leg Outbound queues (4,5) and (2,5), and leg Inbound queues (3,6) and (3,4).
     */
    private void addLegRequests(Search.JourneyLeg leg) {
        final int adjustedOutbound = outboundIndex;
        if (!search.isRoundTrip()) {
            if (leg == Search.JourneyLeg.Outbound) {
                // Want searches for each surrounding month too

                // Forwards
                MonthSpan forwardsSpan = new MonthSpan(adjustedOutbound + 1, -1);
                // At the edges a neighbour is -1 or 13. isQueued lets it through, but
                // addMonthRange drops it, so outbound 0 queues only (1,-1).
                MonthSpan backwardsSpan = new MonthSpan(adjustedOutbound - 1, -1);

                boolean forwardsQueued = isQueued(forwardsSpan);
                boolean backwardsQueued = isQueued(backwardsSpan);

                if (!forwardsQueued) {
                    addMonthRange(forwardsSpan.getOutbound(), forwardsSpan.getInbound());
                }
                if (!backwardsQueued) {
                    addMonthRange(backwardsSpan.getOutbound(), backwardsSpan.getInbound());
                }
            }
        }
        else {
            final int adjustedInbound = inboundIndex;
            if (leg == Search.JourneyLeg.Outbound) {
                // Want to search further forwards outbound despite the active months
                if (isValidMonth(adjustedOutbound + 1)) {
                    if (adjustedOutbound + 1 <= adjustedInbound) {
                        addMonthRange(adjustedOutbound + 1, adjustedInbound);
                    } else {
                        // Full search for the following month if outbound would cross over
                        // its range
                        addMonthRange(adjustedOutbound + 1, adjustedOutbound + 1);
                    }
                }

                if (isValidMonth(adjustedOutbound - 1)) {
                    if (adjustedOutbound - 1 <= adjustedInbound) {
                        addMonthRange(adjustedOutbound - 1, adjustedInbound);
                    } else {
                        addMonthRange(adjustedOutbound - 1, adjustedInbound - 1);
                    }
                }
            }
            else {
                // Want to search further inbound despite the active months
                if (isValidMonth(adjustedInbound + 1)) {
                    if (adjustedOutbound <= adjustedInbound + 1) {
                        addMonthRange(adjustedOutbound, adjustedInbound + 1);
                    } else {
                        // Full search for the following month if outbound would cross over
                        // its range
                        addMonthRange(adjustedInbound + 1, adjustedInbound + 1);
                    }
                }

                if (isValidMonth(adjustedInbound - 1)) {
                    if (adjustedOutbound <= adjustedInbound - 1) {
                        addMonthRange(adjustedOutbound, adjustedInbound - 1);
                    } else {
                        addMonthRange(adjustedInbound - 1, adjustedInbound - 1);
                    }
                }
            }
        }
    }

    /**
     * Order matters here: the shared windows must exist before clampMonth and findMonthWindow run,
     * and the sets must exist before the first span is added. The passed search is changed in
     * place, first here and later by scheduleNext. Each leg's index is found in steps: take its
     * window start, lift it to the browse start if earlier, turn it into a day offset, clamp that
     * offset, and look up the window that contains it.
     */
    public CalendarBrowseSearchExecutor(Search search, boolean autoQueueLegs, net.brasaro.android.api.SearchResultsCache sessionProvider, ResponseHandler handler) {
        super(search, sessionProvider, handler);
        this.autoQueueLegs = autoQueueLegs;

        Date now = CalendarFactory.today();
        this.windowStart = now;

        // The windows are rebuilt only for the first executor or after the day changes; executors
        // built on the same day share one list.
        if (today == null || !now.equals(today)) {
            today = CalendarFactory.today();
            monthWindows = new ArrayList<CalendarBrowseMonth>(13);

            // Add a month at a time for searching
            FlexibleDateSkyscanner startWindow = new FlexibleDateSkyscanner(today, FlexibleDateSkyscanner.FlexibleWindow.WindowMonth);
            CalendarBrowseMonth monthWindow;

            for (int index = 0; index < 13; index++) {
                if (index == 0) {
                    // End of the first month
                    Date endDate = startWindow.getWindowEnd().getDate();
                    // Window 0 runs from offset 0 to the end of the current month, so it is
                    // usually shorter than a whole month.
                    int monthEnd = (int) DateUtils.countDaysBetween(today, endDate, false);
                    monthWindow = new CalendarBrowseMonth(0, monthEnd);
                } else {
                    FlexibleDateSkyscanner movedMonth = startWindow.shiftByMonths(index);
                    Date startDate = movedMonth.getWindowStart().getDate();
                    Date endDate = movedMonth.getWindowEnd().getDate();

                    int monthStart = (int) DateUtils.countDaysBetween(today, startDate, false);
                    int monthEnd = (int) DateUtils.countDaysBetween(today, endDate, false);
                    monthWindow = new CalendarBrowseMonth(monthStart, monthEnd);
                }

                monthWindows.add(monthWindow);
            }
        }

        pendingMonths = new HashSet<MonthSpan>();
        completedMonths = new HashSet<MonthSpan>();

        // Consistency for date types
        if (this.search.getDepartureDate().getWindow() == FlexibleDateSkyscanner.FlexibleWindow.WindowAnytime) {
            this.search.setDepartureDate(new FlexibleDateSkyscanner(FlexibleDateSkyscanner.FlexibleWindow.WindowMonth));
        }

        if (this.search.getReturnDate() != null) {
            if (this.search.getReturnDate().getWindow() == FlexibleDateSkyscanner.FlexibleWindow.WindowAnytime) {
                this.search.setReturnDate(new FlexibleDateSkyscanner(this.search.getReturnDate(), FlexibleDateSkyscanner.FlexibleWindow.WindowMonth));

                // Make sure inbound is after outbound
                if (this.search.getReturnDate().isBefore(this.search.getDepartureDate())) {
                    this.search.setReturnDate(new FlexibleDateSkyscanner(this.search.getDepartureDate()));
                }
            }
        }

        Date outboundDate = this.search.getDepartureDate().getWindowStart().getDate();
        // Lifting earlier dates to the browse start keeps the day offset from going negative.
        if (outboundDate.before(windowStart)) {
            outboundDate = windowStart;
        }
        outboundIndex = monthIndexOf(outboundDate);
        outboundIndex = clampMonth(outboundIndex);

        // This becomes the index of the window whose range holds the offset, or -1 if no window
        // does.
        outboundIndex = findMonthWindow(outboundIndex);

        MonthSpan initialMonth;
        if (this.search.isRoundTrip()) {
            Date inboundDate = this.search.getReturnDate().getWindowStart().getDate();
            if (inboundDate.before(windowStart)) {
                inboundDate = windowStart;
            }
            inboundIndex = monthIndexOf(inboundDate);
            inboundIndex = clampMonth(inboundIndex);

            inboundIndex = findMonthWindow(inboundIndex);

            // A return window before the departure window is raised to it, so outbound 4 with
            // inbound 2 starts as span (4,4).
            if (outboundIndex > inboundIndex) {
                inboundIndex = outboundIndex;
            }

            initialMonth = new MonthSpan(outboundIndex, inboundIndex);
        } else {
            initialMonth = new MonthSpan(outboundIndex, -1);
        }

        pendingMonths.add(initialMonth);

        // Now initialise the searches for legs
        if (this.autoQueueLegs) {
            addLegRequests(Search.JourneyLeg.Outbound);
            if (this.search.isRoundTrip()) {
                addLegRequests(Search.JourneyLeg.Inbound);
            }
        }
    }

    /**
     * Moves one leg's focus to the given window index. It then queues the span for the new pair,
     * which is ignored if invalid or already queued or done, and queues the neighbouring spans
     * when autoQueueLegs is set.
     */
    @Override
    public final void setLegIndex(Search.JourneyLeg leg, int index) {
        if (leg == Search.JourneyLeg.Outbound) {
            outboundIndex = index;
        }
        else {
            inboundIndex = index;
        }

        addMonthRange(outboundIndex, inboundIndex);

        if (this.autoQueueLegs) {
            addLegRequests(leg);
        }
    }

    /**
     * Drops any index outside 0 to 12. For a round trip with outbound after inbound, the span
     * becomes a same-month span, so (6,4) becomes (6,6). One-way spans always get -1 as inbound.
     * Spans already pending or completed are ignored, so a month that was fetched is not queued
     * again.
     */
    private void addMonthRange(int outbound, int inbound) {
        MonthSpan span;

        if (search.isRoundTrip()) {
            if (!isValidMonth(outbound) || !isValidMonth(inbound)) {
                return;
            }

            int calculated = inbound;
            if (outbound > inbound) {
                calculated = outbound;
            }

            span = new MonthSpan(outbound, calculated);
        } else {
            if (!isValidMonth(outbound)) {
                return;
            }

            span = new MonthSpan(outbound, -1);
        }

        if (!isQueued(span)) {
            String message = "Adding pending search months: " + span;

            pendingMonths.add(span);
            // The flags are refreshed because the new span may share the focused months.
            refreshBrowseState();
        }
    }

    /**
     * Clears both pending flags on the result, then sets each one if any pending span has the
     * focused outbound or inbound index. It does nothing until the first result has arrived.
     */
    private void refreshBrowseState() {
        if (browseResult != null) {
            browseResult.setOutboundFocusHasPendingResults(false);
            browseResult.setInboundFocusHasPendingResults(false);
            int outbound = outboundIndex;
            int inbound = inboundIndex;
            for (MonthSpan pending : pendingMonths) {
                if (pending.getOutbound() == outbound) {
                    browseResult.setOutboundFocusHasPendingResults(true);
                }
                if (pending.getInbound() == inbound) {
                    browseResult.setInboundFocusHasPendingResults(true);
                }
            }
        }
    }

    /**
     * Picks the pending span closest to the focused months, marks it active and sets the search's
     * dates to that span's months, shifted from the browse start month. With nothing pending, the
     * task is cancelled. For a round trip a span wins when either of its legs beats the best
     * distance so far, and the best distance becomes the smaller of its two. Example: with focus
     * (3,5), pending (3,9) scores 0 through outbound, so a later (4,5) with distances 1 and 0
     * cannot beat it. Equal distances keep whichever span the HashSet yields first.
     */
    @Override
    public final void scheduleNext(SearchTask task) {
        final int outbound = outboundIndex;
        int distance = Integer.MAX_VALUE;

        final FlexibleDateSkyscanner startWindow = new FlexibleDateSkyscanner(windowStart, FlexibleDateSkyscanner.FlexibleWindow.WindowMonth);

        MonthSpan matchingSpan = null;
        if (search.isRoundTrip()) {
            // Want to minimise distance in the range outbound->inbound
            final int inbound = inboundIndex;
            for (MonthSpan span : pendingMonths) {
                int outboundDistance = Math.abs(span.getOutbound() - outbound);
                int inboundDistance = Math.abs(span.getInbound() - inbound);

                if (outboundDistance < distance || inboundDistance < distance) {
                    distance = Math.min(outboundDistance, inboundDistance);
                    matchingSpan = span;
                }
            }
        } else {
            for (MonthSpan span : pendingMonths) {
                int outboundDistance = Math.abs(span.getOutbound() - outbound);

                if (outboundDistance < distance) {
                    distance = outboundDistance;
                    matchingSpan = span;
                }
            }
        }

        if (matchingSpan == null) {
            // Cancel if we don't have a pending search
            task.cancel();
        }
        else {
            String message = "Next search execution configured for: " + matchingSpan;

            // This span will be marked completed when the search result comes in
            activeMonth = matchingSpan;

            FlexibleDateSkyscanner outboundDate = startWindow.shiftByMonths(matchingSpan.getOutbound());
            search.setDepartureDate(outboundDate);

            // A one-way span carries -1 as inbound, so the return date is left as it is.
            if (matchingSpan.getInbound() != -1) {
                FlexibleDateSkyscanner inboundDate = startWindow.shiftByMonths(matchingSpan.getInbound());
                search.setReturnDate(inboundDate);
            }
        }
    }

    // Check if we've queued this month, or if we don't need to because it's
    // already in the pending pending queue. This approach also covers one way
    // trips because we'll be checking whether the outbound was queued instead
    // of the corresponding inbound month
    private boolean isQueued(MonthSpan span) {
        return completedMonths.contains(span) || pendingMonths.contains(span);
    }

    /**
     * Returns the number of days from the browse start to the date, not a window index;
     * findMonthWindow maps that number to a window.
     */
    private int monthIndexOf(Date date) {
        return (int) DateUtils.countDaysBetween(windowStart, date, true);
    }

    /**
     * Window indexes 0 to 12 match the 13 windows built in the constructor.
     */
    private static boolean isValidMonth(int index) {
        return index >= 0 && index < 13;
    }

    /**
     * Returns the last window's range start plus its length, the end of the covered day range, or
     * 0 if the windows were never built.
     */
    private static int getMonthCount() {
        int monthCount = 0;
        if (monthWindows != null) {
            CalendarBrowseMonth month = monthWindows.get(monthWindows.size() - 1);
            if (month != null && month.getRange() != null) {
                monthCount = month.getRange().getStart() + month.getRange().getLength();
            }
        }

        return monthCount;
    }

    /**
     * Clamps a day offset into the range 0 to getMonthCount() - 1.
     */
    private static int clampMonth(int index) {
        if (index < 0) {
            index = 0;
        }

        int monthCount = getMonthCount();
        if (index > monthCount -1) {
            index = monthCount - 1;
        }

        return index;
    }

    /**
     * Returns the index of the first window whose day range contains the clamped offset, or -1 if
     * none does.
     */
    private static int findMonthWindow(int monthIndex) {
        monthIndex = clampMonth(monthIndex);

        for (int index = 0; index < 13; index++) {
            if (monthWindows.get(index).getRange().contains(monthIndex)) {
                return index;
            }
        }

        return -1;
    }
}
