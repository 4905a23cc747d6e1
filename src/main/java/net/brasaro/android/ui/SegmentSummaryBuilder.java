/*
 * Turns one itinerary segment into the plain strings a segment row displays: departure and arrival
 * times, origin and destination names, duration, day offset, carrier text and carrier image path.
 * Each value falls back to an empty string when its source is missing or not positive.
 */
package net.brasaro.android.ui;

import android.content.Context;
import android.text.Html;

import java.util.Date;

import net.brasaro.android.LocaleAwareFormatter;
import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.journeydetails.ItinerarySeg;

import unnamed.DateFormatter;
import unnamed.PlaceFormatter;
import unnamed.PlaceNameFormatter;

public final class SegmentSummaryBuilder
{
    private final Context context;
    private final ItinerarySeg segment;
    private final String imageSize;
    /**
     * Despite its name, this field only resolves origin and destination place names.
     */
    private final PlaceFormatter dateFormatter;

    public SegmentSummaryBuilder(Context context, ItinerarySeg segment, String imageSize)
    {
        this.context = context;
        this.segment = segment;
        this.imageSize = imageSize;
        this.dateFormatter = new PlaceNameFormatter(context);
    }

    public final SegmentSummary build()
    {
        Date departureDate = segment.getDepartureDate();
        Date arrivalDate = segment.getArrivalDate();
        // The formatter's output goes through Html.fromHtml and toString, which strips markup to
        // plain text; a null date gives "".
        String departureTime = departureDate != null ? Html.fromHtml(DateFormatter.format(departureDate, context)).toString() : "";
        String arrivalTime = arrivalDate != null ? Html.fromHtml(DateFormatter.format(arrivalDate, context)).toString() : "";
        Place origin = segment.getOrigin();
        String originName = origin != null ? dateFormatter.getPlaceName(origin) : "";
        Place destination = segment.getDestination();
        String destinationName = destination != null ? dateFormatter.getPlaceName(destination) : "";
        // A zero or negative duration gives "".
        String duration = segment.getDuration() > 0 ? LocaleAwareFormatter.formatMinutes(segment.getDuration()) : "";
        // The day offset is shown only when the duration is also positive.
        String wait = segment.getDuration() > 0 && segment.getTravelDays() > 0 ? LocaleAwareFormatter.formatTravelTime((int) segment.getTravelDays()) : "";
        String carrier = "";

        final StringBuilder builder = new StringBuilder();
        // The carrier name comes first, then, if a flight number exists, a space, the display code
        // and the number, e.g. "Air X", "AX" and "123" give "Air X AX123"; without a name the text
        // stays "".
        if (segment.getMarketingCarrier() != null
                && segment.getMarketingCarrier().getName() != null)
        {
            builder.append(segment.getMarketingCarrier().getName());

            if (segment.getFlightNumber() != null)
            {
                builder
                        .append(" ")
                        .append(segment.getMarketingCarrier().getDisplayCode())
                        .append(segment.getFlightNumber());
            }
            carrier = builder.toString();
        }

        // The image path needs only a carrier, not a carrier name; with no carrier it is "".
        final String imageUri = segment.getMarketingCarrier() != null ? segment.getMarketingCarrier()
                .buildImagePath(imageSize) : "";

        return new SegmentSummary(departureTime, arrivalTime, originName, destinationName, duration, wait, carrier, imageUri);
    }
}
