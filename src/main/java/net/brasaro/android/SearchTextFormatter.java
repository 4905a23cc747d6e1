/*
 * Static helpers that turn trip and passenger data into display text: a duration with an optional
 * day count, a booking link, and a passenger summary with singular or plural labels.
 */
package net.brasaro.android;

import android.content.Context;

import com.solvito.util.DateUtils;

import java.util.Date;

import net.brasaro.android.api.model.Passengers;
import net.brasaro.android.api.model.journeydetails.ItineraryBookingItem;

public final class SearchTextFormatter {

    public static String formatDuration(Date start, Date end, int minutes) {
        if (minutes <= 0) {
            return "";
        }
        // Days are counted only when end is not before start; otherwise none are shown.
        int days = end.before(start) ? 0 : (int) DateUtils.countDaysBetween(start, end, false);
        StringBuilder builder = new StringBuilder();
        builder.append(LocaleAwareFormatter.formatMinutes(minutes));
        // e.g. days 2 gives the minutes text, a space, then the travel-time text for 2; days 0
        // shows the minutes alone.
        if (days > 0) {
            builder.append(" ").append(LocaleAwareFormatter.formatTravelTime(days));
        }
        return builder.toString();
    }

    public static String buildBookingUrl(ItineraryBookingItem bookingItem) {
        // The deep link is appended directly to the host, so it needs its own leading slash.
        return new StringBuffer("http://www.exampletravel.example").append(bookingItem.getDeepLinkUrl())
                .toString();
    }

    public static String formatPassengers(Context context, Passengers p) {
        StringBuilder pax = new StringBuilder();

        // Only non-zero counts appear, joined by ", "; e.g. 2 adults, 0 children and 1 infant give
        // "2 " plus the adult plural label, then ", ", then "1 " plus the infant singular label.
        // All zero gives an empty string.
        if (p.getAdults() > 0) {
            pax.append(p.getAdults()).append(" ").append(formatAdults(context, p));
            if (p.getChildren() > 0 || p.getInfants() > 0) {
                pax.append(", ");
            }
        }

        if (p.getChildren() > 0) {
            pax.append(p.getChildren()).append(" ").append(formatChildren(context, p));
            if (p.getInfants() > 0) {
                pax.append(", ");
            }
        }

        if (p.getInfants() > 0) {
            pax.append(p.getInfants()).append(" ").append(formatInfants(context, p));
        }

        return pax.toString();
    }

    public static String formatAdults(Context context, Passengers p) {
        return pluralize(context, p.getAdults(), R.string.passengersselector_adult_short,
                R.string.passengersselector_adult_long_plural);
    }

    public static String formatChildren(Context context, Passengers p) {
        return pluralize(context, p.getChildren(), R.string.passengersselector_child_short,
                R.string.passengersselector_child_long_plural);
    }

    public static String formatInfants(Context context, Passengers p) {
        return pluralize(context, p.getInfants(), R.string.passengersselector_infant_short,
                R.string.passengersselector_infant_long_plural);
    }

    private static String pluralize(Context context, int count, int singularResId, int pluralResId) {
        // Only a count of exactly 1 takes the singular resource; 0 and counts above 1 take the
        // plural one.
        return (count == 1 ? context.getResources().getString(singularResId) : context
                .getResources().getString(pluralResId));
    }
}
