/*
 * Static hooks for booking panel actions. Each logs a "BookingPanel" event through
 * AnalyticsLogger, labelled with the booking type's gaEventLabel or the agent position. Phone and
 * browser bookings also call com.AdX.tag.a.a when TrackerRegistry reports "AdX" enabled, and
 * browser bookings first send a goal event.
 */
package net.brasaro.android.analytics;

import android.content.Context;

import net.brasaro.android.activity.journey.JourneyResultActivity;
import net.brasaro.android.api.AnalyticsEvents;

import unnamed.TrackerRegistry;

public final class BookingEvents {

    public static void trackBookByPhone(
            JourneyResultActivity.BookingType bookingType,
            Context context) {
        AnalyticsLogger.logEvent(
                "BookingPanel",
                "BookByPhone",
                bookingType.gaEventLabel);


        if (TrackerRegistry.getInstance().isEnabled("AdX"))
            com.AdX.tag.a.a(context, "BookByPhone", bookingType.gaEventLabel, "");

    }

    /**
     * The chosen agent's 1-based position among the options, as "position_count".
     */
    public static void trackAgentPosition(int position, int optionCount) {
        // Example: choosing the third of ten options gives the label "3_10".
        AnalyticsLogger.logEvent("BookingPanel", "AgentPosition", position + "_" + optionCount);
    }

    public static void trackBookByBrowser(
            JourneyResultActivity.BookingType bookingType,
            Context context) {
        String eventId;
        // Only the Multi booking type gets the "GoalMulti-" event; every other type falls to
        // "Goal-BookByBrowser".
        switch (bookingType) {
            case Multi:
                eventId = "GoalMulti-BookByBrowser";
                break;
            default :
                eventId = "Goal-BookByBrowser";
                break;
        }

        AnalyticsEvents.trackEvent(eventId);

        AnalyticsLogger.logEvent(
                "BookingPanel",
                "BookByBrowser",
                bookingType.gaEventLabel);

        if (TrackerRegistry.getInstance().isEnabled("AdX"))
            com.AdX.tag.a.a(context, "BookByWeb", bookingType.gaEventLabel, "");
    }
}
