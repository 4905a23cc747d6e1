package net.brasaro.android.ads;

import android.app.Activity;

import java.util.Collection;

import net.brasaro.android.analytics.UserContext;

public final class AdConditionSet {
    private final Collection<AdDisplayCondition> conditions;

    public AdConditionSet(Collection<AdDisplayCondition> conditions) {
        this.conditions = conditions;
    }

    /**
     * Stops at the first condition that holds, so later ones are not evaluated. An empty
     * collection gives false.
     */
    public boolean shouldShow(Activity activity, UserContext context) {
        boolean shouldShow = false;
        for(AdDisplayCondition condition : conditions) {
            if (condition.shouldShow(activity, context)) {
                shouldShow = true;
                break;
            }
        }

        return shouldShow;
    }

}
