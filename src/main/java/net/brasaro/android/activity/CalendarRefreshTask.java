/*
 * Runnable that redraws the calendar browse screen: spinners, departure timeline, the return
 * timeline only for round trips, then the price.
 */
package net.brasaro.android.activity;

final class CalendarRefreshTask implements Runnable {
    private CalendarBrowseActivity activity;

    CalendarRefreshTask(CalendarBrowseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Does nothing once the activity is finishing.
        if (!activity.isFinishing()) {
            activity.updateSpinners();
            activity.departureTimeline.refresh();
            if (activity.search.isRoundTrip()) {
                activity.returnTimeline.refresh();
            }
            activity.updatePrice();

        }
    }
}
