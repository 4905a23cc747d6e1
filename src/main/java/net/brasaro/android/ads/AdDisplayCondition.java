/*
 * One rule that can veto ads for an activity and user context.
 */
package net.brasaro.android.ads;

import android.app.Activity;

import net.brasaro.android.analytics.UserContext;

public interface AdDisplayCondition {
    boolean shouldSuppress(Activity activity, UserContext context);
}
