/*
 * Ad display condition that suppresses ads whenever DisplayUtils reports the activity as too
 * narrow, deciding from the activity alone.
 */
package net.brasaro.android.ads;

import android.app.Activity;

import net.brasaro.android.analytics.UserContext;

import unnamed.DisplayUtils;

public final class ActivityAdPolicy implements AdDisplayCondition {
    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean shouldSuppress(final Activity activity, final UserContext userContext) {
        return DisplayUtils.isTooNarrowForAds(activity);
    }
}
