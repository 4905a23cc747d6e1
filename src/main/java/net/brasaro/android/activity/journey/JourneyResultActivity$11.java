package net.brasaro.android.activity.journey;

import android.app.Activity;

import unnamed.ActivityTrackingTask;
import unnamed.PageTracker;

/**
 * Records the booking-panel page each time the host activity resumes.
 */
final class JourneyResultActivity$11 extends ActivityTrackingTask {
    private JourneyResultActivity activity;

    JourneyResultActivity$11(JourneyResultActivity activity, Activity hostActivity) {
        super(hostActivity);
        this.activity = activity;
    }

    @Override
    public final void onResume() {
        super.onResume();
        PageTracker.getInstance().trackPage("/booking-panel/");
    }
}
