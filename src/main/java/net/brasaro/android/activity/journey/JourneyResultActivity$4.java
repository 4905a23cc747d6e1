package net.brasaro.android.activity.journey;

import net.brasaro.android.api.delegates.Action0;

/**
 * Action whose call does nothing. createIdleDelegate returns it.
 */
final class JourneyResultActivity$4 implements Action0 {
    private JourneyResultActivity activity;

    JourneyResultActivity$4(JourneyResultActivity activity_) { activity = activity_; }

    @Override
    public final void call() {}

}
