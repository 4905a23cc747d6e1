/*
 * Loads the user's recent searches and re-runs that load on a timer while logged in. start cancels
 * any earlier timer, makes a new one, starts progress and asks searchService to load using
 * resultSource.get(), resultHandler and params. Results reach call(Object), which passes them to
 * deliverResults. There the refresh is queued, progress is stopped, and the list goes to
 * resultCallback or is held until one is set. stop clears refreshTimer, so results that arrive
 * afterwards queue no refresh.
 */
package unnamed;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.brasaro.android.RecentSearchManager;
import net.brasaro.android.api.delegates.Action1;
import net.brasaro.android.api.delegates.Func0;
import net.brasaro.android.api.socialskyscanner.ImportRecentSearchesResult;
import net.brasaro.android.api.socialskyscanner.RemoteSearch;
import net.brasaro.android.api.socialskyscanner.SearchSocialLauncher;
import net.brasaro.android.api.socialskyscanner.SocialLoginApi;

public final class RecentSearchesLoader extends LifecycleComponent implements Action1 {
  private final SocialSearchProvider progress;
  
  private final SearchSocialLauncher params;
  
  private Action1<List<RemoteSearch>> resultCallback;
  
  private final RecentSearchManager searchService;
  
  private final SocialLoginApi networkChecker;
  
  private final Action1<ImportRecentSearchesResult> resultHandler;
  
  private LoadingStateUnit<List<RemoteSearch>> resultSource;
  
  private Timer refreshTimer;
  
  final Action1<Runnable> scheduler;
  
  private final Func0<Timer> timerFactory;
  
  private List<RemoteSearch> pendingResults;
  
  @Override
  public void call(Object value) {
    deliverResults((List<RemoteSearch>)value);
  }
  
  public RecentSearchesLoader(RecentSearchManager searchService, Func0<Timer> timerFactory, SocialLoginApi networkChecker, Action1<Runnable> scheduler, Action1<ImportRecentSearchesResult> resultHandler, LoadingStateUnit<List<RemoteSearch>> resultSource, SocialSearchProvider progress, SearchSocialLauncher params) {
    this.searchService = searchService;
    this.timerFactory = timerFactory;
    this.scheduler = scheduler;
    this.networkChecker = networkChecker;
    this.resultHandler = resultHandler;
    this.resultSource = resultSource;
    // The loader registers itself with resultSource during construction, before progress and
    // params are assigned.
    resultSource.register(this);
    this.progress = progress;
    this.params = params;
  }
  
  public void setResultCallback(Action1<List<RemoteSearch>> callback) {
    this.resultCallback = callback;
    // Results that arrived with no callback set are replayed here. The refresh for them was
    // already queued when they arrived.
    if ((resultCallback != null) && (pendingResults != null)) {
      resultCallback.call(pendingResults);
      pendingResults = null;
    }
  }
  
  @Override
  public void start() {
    // When not logged in, start does nothing: no timer, no progress and no load, so no refresh is
    // queued either.
    if (networkChecker.isLoggedIn()) {
      if (refreshTimer != null) {
        // Cancelling the old timer drops any refresh it had queued, so a repeated start leaves
        // only one pending refresh.
        refreshTimer.cancel();
      }
      refreshTimer = timerFactory.call();
      progress.start();
      searchService.loadSearches(resultSource.get(), resultHandler, params);
    }
  }
  
  @Override
  public void stop() {
    // Clearing refreshTimer marks the loader inactive; deliverResults checks it before queuing a
    // refresh.
    if (networkChecker.isLoggedIn() || refreshTimer != null) {
      if (refreshTimer != null) {
        refreshTimer.cancel();
        refreshTimer = null;
      }
    }
  }
  
  private void deliverResults(final List<RemoteSearch> result) {
    // If the loader is active, queue a refresh in 5 minutes
    if (refreshTimer != null) {
      // The delay is 5 * 60 * 1000 = 300000 ms. The task runs on the Timer's thread and only
      // passes refreshRunnable to scheduler, which decides where start runs.
      refreshTimer.schedule(new TimerTask() {
        
        @Override
        public void run() {
          scheduler.call(refreshRunnable);
        }
        
      }, 5 * 60 * 1000);
    }
    
    progress.stop();
    
    // With no callback, the newest result replaces any earlier pending one, so only the latest
    // list is replayed.
    if (resultCallback != null) {
      resultCallback.call(result);
      pendingResults = null;
    } else {
      pendingResults = result;
    }
  }
  
  /**
   * Each run calls start again, which replaces the timer and reloads; each delivered result then
   * queues the next run, giving a cycle of about five minutes plus load time.
   */
  final Runnable refreshRunnable = new Runnable() {
    @Override
    public void run() {
      start();
    }
  };
}
