/*
 * Combines display conditions: ads are suppressed if any one condition says so. Conditions are
 * checked in collection order, stopping at the first hit, and an empty collection never
 * suppresses.
 */
package net.brasaro.android.ads;

import android.app.Activity;

import java.util.Collection;

import net.brasaro.android.analytics.UserContext;

public final class AdConditionSet {
    private final Collection<AdDisplayCondition> conditions;

    public AdConditionSet(Collection<AdDisplayCondition> conditions) {
        // The collection is stored as given, so later changes to it affect suppression.
        this.conditions = conditions;
    }

    public boolean shouldSuppress(Activity activity, UserContext context) {
        boolean shouldSuppress = false;
        for(AdDisplayCondition condition : conditions) {
            if (condition.shouldSuppress(activity, context)) {
                shouldSuppress = true;
                break;
            }
        }

        return shouldSuppress;
    }

}
