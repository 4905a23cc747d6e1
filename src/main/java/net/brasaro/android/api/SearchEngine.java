/*
 * Runs flight and place searches in the background and routes their results to callbacks that can
 * be attached and detached. Each search method builds a SearchExecution and attaches a SearchTask
 * that wraps a stage-specific request. The execution is registered in the ExecutionMap under a
 * fresh UUID and run on a shared five-thread scheduled pool. The task reports back through the
 * execution's ResultListener methods, which keep the latest result or error, rerun the same task
 * while more results are pending, and forward to the bound SearchCallback. Callers use the
 * returned UUID to rebind, filter, retry or cancel; the execution stays registered until
 * releaseExecution.
 */
package net.brasaro.android.api;

import android.content.Context;

import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import com.solvito.util.DateUtils;

import net.brasaro.android.api.delegates.Action0;
import net.brasaro.android.api.exception.ServerRequestException;
import net.brasaro.android.api.executors.CalendarBrowseSearchExecutor;
import net.brasaro.android.api.executors.DefaultExecutorFactory;
import net.brasaro.android.api.executors.FuzzyPlaceSearchRequest;
import net.brasaro.android.api.executors.ItinerariesExecutor;
import net.brasaro.android.api.executors.JourneyExecutor;
import net.brasaro.android.api.executors.MonthBrowseExecutor;
import net.brasaro.android.api.executors.RequestConfigurer;
import net.brasaro.android.api.executors.ResponseHandlerFactory;
import net.brasaro.android.api.executors.ResultListener;
import net.brasaro.android.api.executors.RouteBrowseExecutor;
import net.brasaro.android.api.executors.SearchExecutor;
import net.brasaro.android.api.executors.SearchTask;
import net.brasaro.android.api.model.Filter;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;
import net.brasaro.android.api.model.routedate.Itinerary;
import net.brasaro.android.api.searchresults.CalendarBrowseSearchResult;
import net.brasaro.android.api.searchresults.FuzzyPlaceSearchResult;
import net.brasaro.android.api.searchresults.ItinerariesSearchResult;
import net.brasaro.android.api.searchresults.JourneySearchResult;
import net.brasaro.android.api.searchresults.MonthBrowseSearchResult;
import net.brasaro.android.api.searchresults.RouteBrowseSearchResult;
import net.brasaro.android.api.searchresults.SearchResult;
import net.brasaro.android.api.searchresults.SearchResultMetadata;
import net.brasaro.android.api.searchresults.SearchResultStoreHolder;

import unnamed.HttpClientProvider;
import unnamed.NetworkMonitor;
import unnamed.ResponseParser;
import unnamed.UuidGenerator;

public class SearchEngine {
    private static final String logTag = com.solvito.util.Logger.buildTag("skyscanner", SearchEngine.class);

    public static class SearchExecutionMetaData implements java.io.Serializable {
        private static final long serialVersionUID = -4092660182451959013L;
        /**
         * Static, so it is not serialized. A metadata object made with the no-arg constructor, or
         * deserialized without a UUID, reports this per-process value, and all such objects share
         * it.
         */
        private static final UUID defaultUuid = UUID.randomUUID();

        private UUID executionUuid;

        public SearchExecutionMetaData() {
        }

        public SearchExecutionMetaData(UUID executionUuid) {
            this.executionUuid = executionUuid;
        }

        public final UUID getExecutionUuid() {
            return executionUuid != null ? executionUuid : defaultUuid;
        }
    }

    /**
     * Backed by a ConcurrentHashMap, which lets the unsynchronized lookups in setPollUrl,
     * selectJourneyLeg, applyFilter, cancelSearch and hasExecution run while another thread adds
     * or removes entries.
     */
    private final class ExecutionMap {
        private Map<UUID, SearchExecution> entries;

        private ExecutionMap() {
            this.entries = new java.util.concurrent.ConcurrentHashMap<UUID, SearchExecution>();
        }

        public final boolean contains(UUID uuid) {
            return entries.containsKey(uuid);
        }

        public final SearchExecution get(UUID uuid) {
            return entries.get(uuid);
        }

        public final java.util.Collection<SearchExecution> all() {
            return entries.values();
        }

        public final SearchExecution remove(UUID uuid) {
            return entries.remove(uuid);
        }

        public final void put(UUID uuid, SearchExecution execution) {
            entries.put(uuid, execution);
        }
    }

    private static synchronized UUID newUuid() {
        return UUID.randomUUID();
    }

    private final RequestConfigurer executorFactory;
    private ScheduledThreadPoolExecutor executor;
    private ExecutionMap executions;
    private SearchResultsCache resultsCache;

    private SearchEngine(Context context, RequestConfigurer executorFactory) {
        // Five core threads with an unbounded queue. The same pool also runs the delayed re-runs
        // scheduled by SearchExecution.
        this.executor = new ScheduledThreadPoolExecutor(5, new PriorityThreadFactory(this));
        this.executorFactory = executorFactory;
        this.executions = new ExecutionMap();
        this.resultsCache = SearchResultsCache.getInstance(context);
    }

    private static SearchEngine instance = null;

    /**
     * Only the first call's context is used; later calls return the same engine whatever context
     * they pass.
     */
    public static synchronized SearchEngine getInstance(Context applicationContext) {
        if (instance == null) {
            instance = new SearchEngine(applicationContext, new DefaultExecutorFactory(new HttpClientProvider(), new UuidGenerator(), new ResponseParser(), new NetworkMonitor()));
        }

        return instance;
    }

    /**
     * Only executions that have a task are registered, so every map entry has a non-null executor.
     * The put happens before execute, so the entry is findable by UUID before the task runs.
     */
    private synchronized void startExecution(SearchExecution execution) {
        if (execution.executor != null) {
            this.executions.put(execution.metadata.getExecutionUuid(), execution);
            this.executor.execute(execution.executor);
        }
    }

    public final SearchExecutionMetaData searchPlace(String term, SearchCallback callback) {
        SearchExecution<FuzzyPlaceSearchResult> execution = new SearchExecution<FuzzyPlaceSearchResult>(callback, FuzzyPlaceSearchResult.class);
        FuzzyPlaceSearchRequest request = new FuzzyPlaceSearchRequest(ResponseHandlerFactory.create());
        // The search term is handed to the request through setSessionId.
        request.setSessionId(term);
        execution.executor = new SearchExecutor<FuzzyPlaceSearchResult>(execution, request, this.executorFactory);
        this.startExecution(execution);
        return execution.metadata;
    }

    public final SearchExecutionMetaData searchJourney(Itinerary itinerary, SearchResultMetadata searchResultMetadata, SearchCallback callback) {
        SearchExecution<JourneySearchResult> execution = new SearchExecution<JourneySearchResult>(callback, JourneySearchResult.class);
        JourneyExecutor request = new JourneyExecutor(itinerary, searchResultMetadata, ResponseHandlerFactory.create());
        execution.executor = new SearchExecutor<JourneySearchResult>(execution, request, this.executorFactory);
        this.startExecution(execution);
        return execution.metadata;
    }

    public final SearchExecutionMetaData search(final Search search, SearchCallback callback) {
        // forceNewExecution is true here and false in searchBrowse. startSearch passes it, or its
        // negation, to the stage-specific request.
        return this.startSearch(search, callback, true);
    }

    public final SearchExecutionMetaData searchBrowse(final Search search, SearchCallback callback) {
        return this.startSearch(search, callback, false);
    }

    private SearchExecutionMetaData startSearch(final Search search, SearchCallback callback, boolean forceNewExecution) {
        SearchExecution execution = null;

        // Requests get a new Search built from the caller's, while the Itinerary branch saves the
        // caller's own object in the store.
        final Search searchCopy = new Search(search);
        Search.Stage currentStage = searchCopy.getCurrentStage();
        // Stages not listed here leave execution null and fall through to the error path below.
        switch (currentStage) {
            case BrowseDestinationCountry:
            case BrowseDestinationAirport:
            case BrowseOriginAirport:
                execution = new SearchExecution<RouteBrowseSearchResult>(callback, RouteBrowseSearchResult.class);
                execution.executor = new SearchExecutor<RouteBrowseSearchResult>(
                        execution, new RouteBrowseExecutor(searchCopy, forceNewExecution, this.resultsCache, ResponseHandlerFactory.create()), this.executorFactory, null);
                break;
            case BrowseCalendar:
                // Example: search() with a WindowAnytime departure runs a month browse.
                // searchBrowse() with the same search, or any other window, runs a calendar browse
                // whose flag is the inverse of forceNewExecution.
                if (forceNewExecution && searchCopy.getDepartureDate().getWindow() == FlexibleDateSkyscanner.FlexibleWindow.WindowAnytime) {
                    execution = new SearchExecution<MonthBrowseSearchResult>(callback, MonthBrowseSearchResult.class);
                    execution.executor = new SearchExecutor<MonthBrowseSearchResult>(
                            execution, new MonthBrowseExecutor(searchCopy, this.resultsCache, ResponseHandlerFactory.create()), this.executorFactory, null);
                } else {
                    execution = new SearchExecution<CalendarBrowseSearchResult>(callback, CalendarBrowseSearchResult.class);
                    execution.executor = new SearchExecutor<CalendarBrowseSearchResult>(
                            execution, new CalendarBrowseSearchExecutor(searchCopy, !forceNewExecution, this.resultsCache, ResponseHandlerFactory.create()), this.executorFactory, null);
                }
                break;
            case Itinerary:
                execution = new SearchExecution<ItinerariesSearchResult>(callback, ItinerariesSearchResult.class);
                // Saved under the execution UUID before the task starts, so the stored entry
                // already exists when the action below and applyFilter update it by this UUID.
                SearchResultStoreHolder.getStore().saveSearch(execution.metadata.getExecutionUuid(), search, false);
                final UUID uuid = execution.metadata.getExecutionUuid();
                execution.executor = new SearchExecutor<ItinerariesSearchResult>(execution,
                        new ItinerariesExecutor(searchCopy, this.resultsCache, forceNewExecution, ResponseHandlerFactory.create()),
                        this.executorFactory,
                        new Action0() {
                            @Override
                            public final void call() {
                                SearchResultStoreHolder.getStore().setTimestamp(uuid, DateUtils.addHalfHour(new Date()));
                            }
                        });
                break;
        }

        if (execution != null) {
            this.startExecution(execution);
            return execution.metadata;
        } else {
            // No executor matched the stage. The callback, if any, gets an
            // ApplicationDefaultError, and the caller gets null instead of metadata.
            if (callback != null) {
                callback.onError(new ServerRequestException("There is no executor available for this search.",
                        ServerRequestException.Reason.ApplicationDefaultError, 0));
            }

            return null;
        }
    }

    /**
     * Points the existing request at the given poll URL through setSessionId and retries the same
     * task; unknown UUIDs are ignored.
     */
    public final void setPollUrl(final UUID executionId, final String pollUrl) {
        SearchExecution execution = this.executions.get(executionId);
        if ((execution != null) && (execution.executor != null)) {
            execution.executor.getExecutor().setSessionId(pollUrl);
            execution.executor.retry();
        }
    }

    public final void selectJourneyLeg(final UUID executionId, final Search.JourneyLeg leg, int legIndex) {
        SearchExecution execution = this.executions.get(executionId);
        if ((execution != null) && (execution.executor != null)) {
            execution.executor.getExecutor().setLegIndex(leg, legIndex);
            // The task is resubmitted only when it is not running, so a leg change made during a
            // run does not start a second concurrent run of the same task.
            if (!execution.executor.isRunning()) {
                this.executor.execute(execution.executor);
            }
        }
    }

    public final void applyFilter(final UUID executionId, final Filter filter) {
        SearchExecution execution = this.executions.get(executionId);
        if ((execution != null) && (execution.executor != null)) {
            // Only the request and the stored filter are updated; nothing is rerun here.
            execution.executor.getExecutor().setFilter(filter);

            SearchResultStoreHolder.getStore().setFilter(executionId, filter);
        }
    }

    public final void cancelSearch(UUID executionId) {
        SearchExecution execution = this.executions.get(executionId);
        if ((execution != null) && (execution.executor != null)) {
            // Cancels the request only. The execution stays registered and bound, so
            // releaseExecution is still needed to drop it.
            execution.executor.getExecutor().cancel();
        }
    }

    /**
     * Only the currently bound listener is detached, compared by identity, so an older callback
     * cannot unbind a newer one.
     */
    public final synchronized void unbindListener(UUID executionId, SearchCallback listener) {
        SearchExecution execution = this.executions.get(executionId);
        if ((execution != null) && (execution.listener == listener)) {
            execution.bindListener(null);
        }
    }

    /**
     * Returns false for an unknown UUID, or for a listener that does not accept the execution's
     * result type. On success, the stored result and error are replayed at once.
     */
    public final synchronized boolean bindListener(UUID executionId, SearchCallback listener) {
        SearchExecution execution = this.executions.get(executionId);
        return (execution == null) ? false : execution.bindListener(listener);
    }

    public final synchronized void releaseExecution(UUID executionId) {
        // The pending delayed run is cancelled first, then the task is taken out of the pool
        // queue, then the task itself is cancelled, so neither a queued nor a scheduled copy
        // starts afterwards. cancel(false) does not interrupt a run already in progress. The
        // executor is non-null here because only executions with a task are registered.
        SearchExecution execution = this.executions.remove(executionId);
        if (execution != null) {
            String.format("found and removing executionId: %s from the execution mapping", executionId);

            // Cancelling the pending scheduled run stops a delayed re-run from firing after
            // release.
            if (execution.pendingRun != null) {
                execution.pendingRun.cancel(false);
            }
            this.executor.remove(execution.executor);
            execution.executor.cancel();
            execution.result = null;
        }
    }

    /**
     * Counts every registered execution, including finished or cancelled ones not yet released.
     */
    public final synchronized boolean hasActiveExecutions() {
        java.util.Collection<SearchExecution> coll = this.executions.all();
        return (coll == null) ? false : coll.size() > 0;
    }

    public final synchronized boolean isExecuting(UUID executionId) {
        SearchExecution execution = this.executions.get(executionId);
        boolean result = false;
        if (execution != null) {
            boolean isRunning = execution.executor.isRunning();
            boolean hasFinished = execution.executor.hasFinished();
            boolean isCancelled = execution.executor.isCancelled();

            String state = "searchExecutor executing " + isRunning + " finished " + hasFinished + " cancelled " + isCancelled;

            // Example: a task still queued reports running=false, finished=false and
            // cancelled=false, so it counts as executing. A finished or cancelled task counts only
            // while it is still running.
            result = isRunning || !(hasFinished || isCancelled);
        }

        return result;
    }

    public final boolean hasExecution(UUID executionId) {
        return this.executions.contains(executionId);
    }

    /**
     * Per-search state shared between the pool thread that reports results and the callers that
     * bind listeners. It keeps the latest result and error so a listener bound later is brought up
     * to date immediately.
     */
    private final class SearchExecution<T extends SearchResult> implements ResultListener<T> {
        private final Class<T> resultType;
        final SearchExecutionMetaData metadata;

        SearchCallback listener;
        SearchTask<T> executor;
        T result;
        private ServerRequestException error;
        /**
         * Volatile because onResult and setTimeout write it on pool threads, while
         * releaseExecution reads it on the caller's thread.
         */
        volatile java.util.concurrent.ScheduledFuture<?> pendingRun;

        SearchExecution(SearchCallback listener, Class<T> resultType) {
            this.resultType = resultType;
            this.metadata = new SearchExecutionMetaData(SearchEngine.newUuid());
            // Result and error are still null here, so binding in the constructor never notifies.
            // An incompatible listener is logged and left unbound.
            this.bindListener(listener);
        }

        @SuppressWarnings("unchecked")
        public final boolean bindListener(SearchCallback listener) {
            boolean supported = listener == null || listener.accepts(this.resultType);
            if (supported) {
                this.listener = listener;

                this.notifyResult(this.result);
                this.notifyError(this.error);
            } else {
                com.solvito.util.Logger.log(logTag, "Attempt to bind incompatible search listener");
                com.solvito.util.Logger.log(logTag, "Should handle: " + this.resultType);
                com.solvito.util.Logger.log(logTag, "Actual listener: " + listener);
            }
            return supported;
        }

        // region ResultListener Implementation
        @Override
        public final void onError(ServerRequestException exception) {
            // The previous result is kept, so a listener bound later receives both the last result
            // and this error.
            this.error = exception;
            this.notifyError(this.error);
        }

        @Override
        public final void onResult(T result, long secondsUntilMoreResultsAvailable) {
            // A new result clears any earlier error, so rebinding does not replay a stale failure.
            this.result = result;
            this.error = null;

            // The result must be non-null here. While more results are pending, the same task runs
            // again: after the given delay when it is positive, at once otherwise. Only the
            // delayed case records pendingRun for releaseExecution to cancel.
            if (this.result.isMoreResultsPending()) {
                if (secondsUntilMoreResultsAvailable > 0) {
                    this.pendingRun = SearchEngine.this.executor.schedule(executor, secondsUntilMoreResultsAvailable, java.util.concurrent.TimeUnit.SECONDS);
                } else {
                    SearchEngine.this.executor.execute(executor);
                }
            }

            this.notifyResult(result);
        }

        @Override
        public final void setTimeout(long timeoutSeconds) {
            // Ends the current request round, then runs the same task again after timeoutSeconds.
            this.executor.getExecutor().finish();
            this.pendingRun = SearchEngine.this.executor.schedule(executor, timeoutSeconds, java.util.concurrent.TimeUnit.SECONDS);
        }

        // endregion

        private void notifyError(ServerRequestException exception) {
            // The listener is read once, so the null check and the call use the same reference
            // even if another thread rebinds in between.
            SearchCallback current = this.listener;
            if (current != null && exception != null) {
                current.onError(exception);
            }
        }

        @SuppressWarnings("unchecked")
        private void notifyResult(T result) {
            SearchCallback current = this.listener;
            if (current != null && result != null) {
                try {
                    current.onSearchResult(result, this.metadata);
                } catch (ClassCastException e) {
                    // A listener whose onSearchResult cannot take this result type fails with a
                    // ClassCastException. Its stack trace is sent as an analytics event, and the
                    // listener gets an Unknown-reason error instead.
                    java.util.Map<String, String> attributes = new java.util.HashMap<String, String>();
                    java.io.ByteArrayOutputStream outputStream = new java.io.ByteArrayOutputStream();
                    e.printStackTrace(new java.io.PrintStream(outputStream));
                    attributes.put("stackTrace", outputStream.toString());

                    AnalyticsEvents.track("SearchEngineClassCastErrorNew", attributes);

                    this.notifyError(new ServerRequestException("Class cast exception", ServerRequestException.Reason.Unknown, e));
                }
            }
        }
    }
}
