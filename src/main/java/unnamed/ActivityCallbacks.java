/*
 * Forwards save-state, restart and stop lifecycle events to the tracker returned by
 * LifecycleTracker.getInstance, using the activity given at construction both as the Context for
 * that lookup and as the tracked object.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

public final class ActivityCallbacks extends EmptyActivityCallbacks {

  private final Activity activity;

  @Override public final void onSaveState(BundleWrapper outState) {
    // outState is ignored.
    LifecycleTracker.getInstance((Context) activity).trackSaveState(activity);
  }

  @Override public final void onRestart() {
    LifecycleTracker.getInstance((Context) activity).trackRestart(activity);
  }

  @Override public final void onStop() {
    LifecycleTracker.getInstance((Context) activity).trackStop(activity);
  }


  /**
   * Constructs a new tracker for the given activity.
   *
   * @param activity The activity being tracked.
   */
  public ActivityCallbacks(Activity activity) {
    this.activity = activity;
  }
}
