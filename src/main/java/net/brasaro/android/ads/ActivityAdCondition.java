/*
 * Suppresses ads for an activity whenever DisplayUtils.suppressesAds says so; the UserContext is
 * not consulted.
 */
package net.brasaro.android.ads;

import android.app.Activity;

import net.brasaro.android.analytics.UserContext;

import unnamed.DisplayUtils;

public final class ActivityAdCondition implements AdDisplayCondition {

    public boolean shouldSuppress(Activity activity, UserContext context) {
        return DisplayUtils.suppressesAds(activity);
    }
}
