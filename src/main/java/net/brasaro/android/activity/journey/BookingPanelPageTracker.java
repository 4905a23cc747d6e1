/*
 * Hooks into the host activity's lifecycle so that each resume sends the fixed booking-panel page
 * path to the shared PageTracker.
 */
package net.brasaro.android.activity.journey;

import android.app.Activity;

import unnamed.ActivityTrackingTask;
import unnamed.PageTracker;

/**
 * Records the booking-panel page each time the host activity resumes.
 */
final class BookingPanelPageTracker extends ActivityTrackingTask {
    private JourneyResultActivity activity;

    BookingPanelPageTracker(JourneyResultActivity activity, Activity hostActivity) {
        super(hostActivity);
        this.activity = activity;
    }

    @Override
    public final void onResume() {
        // The base resume handling runs before the page is recorded.
        super.onResume();
        PageTracker.getInstance().trackPage("/booking-panel/");
    }
}
