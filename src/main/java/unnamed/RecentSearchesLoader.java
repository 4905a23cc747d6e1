package unnamed;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.brasaro.android.SearchService;
import net.brasaro.android.api.delegates.Callback;
import net.brasaro.android.api.delegates.Provider;
import net.brasaro.android.api.socialskyscanner.ImportRecentSearchesResult;
import net.brasaro.android.api.socialskyscanner.LoginStatus;
import net.brasaro.android.api.socialskyscanner.RecentSearch;
import net.brasaro.android.api.socialskyscanner.RecentSearchesParams;

/**
 * Keeps recent searches fresh while started and logged in. Each result delivery queues another
 * refresh five minutes later.
 */
public final class RecentSearchesLoader extends LifecycleComponent implements Callback {
  private final ProgressIndicator progress;
  
  private final RecentSearchesParams params;
  
  private Callback<List<RecentSearch>> resultCallback;
  
  private final SearchService searchService;
  
  private final LoginStatus networkChecker;
  
  private final Callback<ImportRecentSearchesResult> resultHandler;
  
  private ObservableValue<List<RecentSearch>> resultSource;
  
  private Timer refreshTimer;
  
  final Callback<Runnable> scheduler;
  
  private final Provider<Timer> timerFactory;
  
  private List<RecentSearch> pendingResults;
  
  @Override
  public void call(Object value) {
    // Unchecked cast. A value that is not a List throws ClassCastException.
    deliverResults((List<RecentSearch>)value);
  }
  
  public RecentSearchesLoader(SearchService searchService, Provider<Timer> timerFactory, LoginStatus networkChecker, Callback<Runnable> scheduler, Callback<ImportRecentSearchesResult> resultHandler, ObservableValue<List<RecentSearch>> resultSource, ProgressIndicator progress, RecentSearchesParams params) {
    this.searchService = searchService;
    this.timerFactory = timerFactory;
    this.scheduler = scheduler;
    this.networkChecker = networkChecker;
    this.resultHandler = resultHandler;
    this.resultSource = resultSource;
    resultSource.register(this);
    this.progress = progress;
    this.params = params;
  }
  
  public void setResultCallback(Callback<List<RecentSearch>> callback) {
    this.resultCallback = callback;
    // Results that arrived with no callback set are replayed here. This also stops progress again
    // and, while active, queues another refresh.
    if ((resultCallback != null) && (pendingResults != null)) {
      deliverResults(pendingResults);
    }
  }
  
  @Override
  public void start() {
    if (networkChecker.isLoggedIn()) {
      // A non-null refreshTimer marks the loader as active.
      refreshTimer = timerFactory.call();
      progress.start();
      searchService.refresh(resultSource.get(), resultHandler, params);
    }
  }
  
  @Override
  public void stop() {
    if (networkChecker.isLoggedIn()) {
      if (refreshTimer != null) {
        refreshTimer.cancel();
        refreshTimer = null;
      }
    }
  }
  
  private void deliverResults(final List<RecentSearch> result) {
    // If the loader is active, queue a refresh in 5 minutes
    if (refreshTimer != null) {
      // The delay is 5 * 60 * 1000 = 300000 ms. The task hands start() to scheduler instead of
      // calling it on the timer's thread.
      refreshTimer.schedule(new TimerTask() {
        
        @Override
        public void run() {
          scheduler.call(refreshRunnable);
        }
        
      }, 5 * 60 * 1000);
    }
    
    progress.stop();
    
    if (resultCallback != null) {
      resultCallback.call(result);
      pendingResults = null;
    } else {
      // Only the latest undelivered result is kept, and an earlier one is replaced.
      pendingResults = result;
    }
  }
  
  final Runnable refreshRunnable = new Runnable() {
    @Override
    public void run() {
      start();
    }
  };
}
