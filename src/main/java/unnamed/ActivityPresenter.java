package unnamed;

import android.app.Activity;

import net.brasaro.android.api.AnalyticsEvents;

/**
 * Reports each screen to analytics when the activity starts and stops. (The base activity
 * forwards onStart as onPause and onStop as onDestroy.)
 */
public final class ActivityPresenter extends EmptyActivityCallbacks {
    private final Activity activity;

    public ActivityPresenter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPause() {
        AnalyticsEvents.activityStarted(activity);
    }

    @Override
    public final void onDestroy() {
        AnalyticsEvents.activityStopped(activity);
    }
}
