/*
 * Holds a process-wide tracker session, built once by setUpWith from a map of named trackers and a
 * supplied options finder. getInstance throws until setUpWith has run, later setUpWith calls are
 * ignored, and the fallback tracker does nothing unless replaced.
 */
package unnamed;

import java.util.HashMap;

import net.brasaro.android.api.delegates.Func0;

public final class TrackerRegistry
{
  private static TrackerSession instance;
  private static FallbackTracker fallback = new NoOpTracker();
  
  public static ConfigSource getInstance()
  {
    if (instance == null) {
      throw new IllegalStateException("instance has not been initialised through setUpWith() call");
    }
    return instance;
  }
  
  public static FallbackTracker getFallback()
  {
    return fallback;
  }
  
  public static void setUpWith(Func0<RequestOptionsFinder> paramFunc0)
  {
    // Only the first call's supplier is kept; each later call does nothing.
    if (instance == null)
    {
      HashMap localHashMap = new HashMap();
      localHashMap.put("NewRelic", NewRelicTracker.INSTANCE);
      localHashMap.put("AdX", RequestOptions.DEFAULT_STORE);
      instance = new TrackerSession(localHashMap, paramFunc0);
    }
  }
}
