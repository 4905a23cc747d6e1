/*
 * Provides an Action0 whose call does nothing; it keeps the activity it was built with.
 */
package net.brasaro.android.activity.journey;

import net.brasaro.android.api.delegates.Action0;

final class IdleAction implements Action0 {
    private JourneyResultActivity activity;

    IdleAction(JourneyResultActivity activity_) { activity = activity_; }

    @Override
    public final void call() {}

}
