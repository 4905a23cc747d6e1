package unnamed;

import android.app.Activity;

/**
 * Page-view hook of a screen. Each time the activity resumes it runs the tracking hook, which
 * screens override under the names trackPageView, onTrack, onResumed and onExecute (or onResume
 * itself). On creation it hands the saved state and launching intent to applyCampaignTracking.
 */
public class ActivityTrackingTask extends EmptyActivityCallbacks {
    // Not named "activity": anonymous subclasses read a local of that name from the enclosing
    // screen, which an inherited field would hide.
    protected final Activity trackedActivity;

    public ActivityTrackingTask(Activity activity) {
        this.trackedActivity = activity;
    }

    @Override
    public void onCreate(BundleWrapper savedInstanceState, IntentWrapper startingIntent) {
        applyCampaignTracking(savedInstanceState, startingIntent);
    }

    /**
     * Called on every resume (the base activity forwards onPostResume as onResume).
     */
    @Override
    public void onResume() {
        trackPageView();
        onTrack();
        onResumed();
        onExecute();
    }

    public void applyCampaignTracking(BundleWrapper savedInstanceState, IntentWrapper intent) {
    }

    public void trackPageView() {
    }

    public void onTrack() {
    }

    public void onResumed() {
    }

    public void onExecute() {
    }
}
