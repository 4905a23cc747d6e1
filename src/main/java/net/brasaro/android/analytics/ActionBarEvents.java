/*
 * Static hooks for action bar clicks. Each logs through AnalyticsLogger under the category of the
 * given UserContext, so a null context throws. Home and share also send a named AnalyticsEvents
 * event, and share calls com.AdX.tag.a.a only while TrackerRegistry reports "AdX" enabled.
 */
package net.brasaro.android.analytics;

import android.content.Context;

import net.brasaro.android.api.AnalyticsEvents;

import unnamed.TrackerRegistry;

public final class ActionBarEvents {

    public static void trackHomeClick(UserContext userContext) {
        AnalyticsEvents.trackEvent("ActionBarHomeIconPressed");
        AnalyticsLogger.logEvent(UserContext.getCategory(userContext), "ActionClick", "Home");
    }

    public static void trackBackClick(UserContext userContext) {
        AnalyticsLogger.logEvent(UserContext.getCategory(userContext), "ActionClick", "Back");
    }

    public static void trackMenuClick(UserContext userContext) {
        AnalyticsLogger.logEvent(UserContext.getCategory(userContext), "ActionClick", "Menu");
    }


    public static void trackShareSelect(UserContext userContext,
                                        Context context) {
        AnalyticsEvents.trackEvent("Goal-ShareSearchResults");

        AnalyticsLogger.logEvent(UserContext.getCategory(userContext), "ShareSelect", "Click");

        // Only the AdX call depends on the registry; the two calls above run either way.
        if (TrackerRegistry.getInstance().isEnabled("AdX"))
            com.AdX.tag.a.a(context, "ShareSelect", "", "");
    }
}
