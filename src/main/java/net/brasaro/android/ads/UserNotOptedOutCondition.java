/*
 * Suppresses ads on a screen whose name the ads text provider does not support. A blank or missing
 * screen name never suppresses.
 */
package net.brasaro.android.ads;

import android.app.Activity;

import com.solvito.util.StringUtils;

import net.brasaro.android.analytics.ScreenNames;
import net.brasaro.android.analytics.UserContext;

public final class UserNotOptedOutCondition implements AdDisplayCondition {

    public UserNotOptedOutCondition() { }

    public boolean shouldSuppress(Activity activity, UserContext context) {
        String activityScreenName = ScreenNames.getScreenName(context);

        // AdsManager is asked only when a name is present.
        return !StringUtils.isBlank(activityScreenName)
            && !AdsManager.getInstance().getTextProvider().isSupported(activityScreenName);
    }
}
