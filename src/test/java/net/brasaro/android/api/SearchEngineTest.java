/*
 * Runs SearchEngine.searchBrowse against the LocalServer from Host.server(). A Results callback
 * collects every page and any error. setUp empties the results cache so each search reaches the
 * server. await loops until an error arrives or the last page has nothing more pending. Tests arm
 * server.failNext before or during a search, then check that the search recovers or reports the
 * reason that matches the status.
 */
package net.brasaro.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import localserver.LocalServer;

import net.brasaro.android.Host;
import net.brasaro.android.api.exception.ServerRequestException;
import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;
import net.brasaro.android.api.searchresults.ItinerariesSearchResult;
import net.brasaro.android.api.searchresults.SearchResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How SearchEngine and its executors meet the server replacement's error answers. */
@RunWith(RobolectricTestRunner.class)
public class SearchEngineTest {

    /** Collects what the engine reports to a screen. */
    private static final class Results implements SearchCallback {
        /**
         * Written by the callback and read by await's loop, so the list is synchronized.
         */
        final List<ItinerariesSearchResult> results = Collections.synchronizedList(new ArrayList<ItinerariesSearchResult>());
        /**
         * Volatile so the loop in await sees an error set on another thread.
         */
        volatile ServerRequestException error;

        @Override
        public void onSearchResult(SearchResult result, SearchEngine.SearchExecutionMetaData metaData) {
            // Every result is cast to ItinerariesSearchResult; any other result type throws
            // ClassCastException.
            results.add((ItinerariesSearchResult) result);
        }

        @Override
        public void onError(ServerRequestException exception) {
            error = exception;
        }

        @Override
        public boolean accepts(Class<?> type) {
            return true;
        }

        /**
         * Gives null before the first page arrives.
         */
        ItinerariesSearchResult last() {
            return results.isEmpty() ? null : results.get(results.size() - 1);
        }

        /** Waits (up to 30 s, idling the main looper) for the last page or an error. */
        Results await() throws InterruptedException {
            // At most 300 rounds of 100 ms, about 30 s. Idling the main looper runs work posted to
            // it. A timeout does not fail here; the callers' assertions catch it.
            for (int i = 0; i < 300 && error == null && (last() == null || last().isMoreResultsPending()); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            return this;
        }
    }

    private LocalServer server;

    @Before
    public void setUp() {
        server = Host.server();
        // The cache is emptied so an answer cached by an earlier test cannot satisfy these
        // searches.
        SearchResultsCache.getInstance(RuntimeEnvironment.getApplication());
        SearchResultsCache.clearAll(RuntimeEnvironment.getApplication());
    }

    /**
     * Midnight UTC today plus daysAhead, e.g. 20 gives midnight UTC twenty days on. The time
     * fields are zeroed before the add.
     */
    private static Date day(int daysAhead) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, daysAhead);
        return c.getTime();
    }

    /**
     * A null in makes the search one-way, but the return date is still set to out so it is never
     * null.
     */
    private static Search search(String from, String to, Date out, Date in) {
        Search search = new Search();
        search.setFrom(Place.findByCode(from));
        search.setTo(Place.findByCode(to));
        search.setRoundTrip(in != null);
        search.setDepartureDate(new FlexibleDateSkyscanner(out));
        search.setReturnDate(new FlexibleDateSkyscanner(in != null ? in : out));
        assertEquals(Search.Stage.Itinerary, search.getCurrentStage());
        return search;
    }

    private static Results run(Search search) throws InterruptedException {
        Results results = new Results();
        // searchBrowse must return a non-null value before the wait starts.
        assertNotNull(SearchEngine.getInstance(RuntimeEnvironment.getApplication()).searchBrowse(search, results));
        return results.await();
    }

    @Test
    public void aPollAnsweredWithNoSuchSessionIsRecovered() throws Exception {
        Results results = new Results();
        SearchEngine.getInstance(RuntimeEnvironment.getApplication()).searchBrowse(search("LHR", "CDG", day(20), null), results);
        // Waits up to 100 × 50 ms, about 5 s, for the first page. The 404 is armed after it, so it
        // hits a poll rather than the first request.
        for (int i = 0; i < 100 && results.results.isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The poll that follows the pending first answer gets 404, as for an unknown session.
        server.failNext(404);
        results.await();

        // Recovery means no error reaches the screen and the search finishes with itineraries.
        assertEquals(null, results.error);
        assertFalse(results.last().isMoreResultsPending());
        assertTrue(results.last().getItineraryCount() > 0);
    }

    @Test
    public void errorStatusesReachTheScreenWithTheirReason() throws Exception {
        // Armed before the search so its first request gets the status; each search uses a
        // different date to keep the two searches distinct.
        server.failNext(500);
        assertEquals(ServerRequestException.Reason.InternalServerError, run(search("LHR", "MAD", day(25), null)).error.getReason());
        server.failNext(401);
        assertEquals(ServerRequestException.Reason.NotAuthorized, run(search("LHR", "MAD", day(26), null)).error.getReason());
    }
}
