/*
 * On call, replaces the JourneyResultActivity's result delegate with an idle one, then has that
 * activity display its completed results, in that order.
 */
package net.brasaro.android.activity.journey;

import net.brasaro.android.api.delegates.Action0;

final class ResultRefreshListener implements Action0 {
    private JourneyResultActivity activity;

    ResultRefreshListener(JourneyResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void call() {
        this.activity.resultDelegate = JourneyResultActivity.createIdleDelegate(this.activity);
        JourneyResultActivity.displayCompletedResults(this.activity);
    }
}
