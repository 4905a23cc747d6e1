/*
 * Builds the layover text between two flight segments by taking the minutes from the arriving
 * segment's arrival to the next segment's departure, formatting them, and placing the result in
 * the journey_connection string resource.
 */
package net.brasaro.android.ui;

import android.content.Context;

import com.solvito.util.DateUtils;

import net.brasaro.android.LocaleAwareFormatter;
import net.brasaro.android.R;
import net.brasaro.android.api.model.journeydetails.ItinerarySeg;

import unnamed.SkyDateUtils;

public final class ConnectionTimeDescriber
{
    private final Context context;
    private final ItinerarySeg arrivalSegment;
    private final ItinerarySeg departureSegment;

    public ConnectionTimeDescriber(Context context, ItinerarySeg arrivalSegment, ItinerarySeg departureSegment)
    {
        this.context = context;
        this.arrivalSegment = arrivalSegment;
        this.departureSegment = departureSegment;
    }

    final String describe()
    {
        String connectionDuration = "";
        // Returns an empty string when the arrival segment or either date is null;
        // departureSegment itself is not null-checked, so the caller must pass a non-null segment.
        if (arrivalSegment != null && arrivalSegment.getArrivalDate() != null && departureSegment.getDepartureDate() != null)
        {
            // The minute difference that SkyDateUtils returns is cast to int before
            // LocaleAwareFormatter turns it into localized text.
            String duration = LocaleAwareFormatter.formatMinutes((int) SkyDateUtils.differenceIn(arrivalSegment.getArrivalDate(),
                    departureSegment.getDepartureDate(),
                    DateUtils.TimeUnit.MINUTES));
            connectionDuration = context.getString(R.string.journey_connection, duration);
        }
        return connectionDuration;
    }
}
