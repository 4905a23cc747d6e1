/*
 * Pairs a header kind with an itinerary segment and supplies that header's date text. The text is
 * empty for None; otherwise it is the segment's departure date in the weekday-day-month-year
 * pattern, upper-cased for the locale.
 */
package net.brasaro.android.ui;

import com.solvito.android.dateFormatter.DateFormatType;

import net.brasaro.android.api.model.journeydetails.ItinerarySeg;
import net.brasaro.android.utility.UpperCaseUtils;

import unnamed.DateFormatUtils;

public final class SegmentHeaderInfo {
    public final HeaderType headerType;
    private final ItinerarySeg segment;

    public SegmentHeaderInfo(HeaderType headerType, ItinerarySeg segment) {
        super();

        this.headerType = headerType;
        this.segment = segment;
    }

    final String getHeaderDate() {
        return headerType.equals(HeaderType.None) ? "" :
               UpperCaseUtils.toUpperCaseLocale(DateFormatUtils.format(DateFormatType.DateFormatTypeEEEddMMMyyyy, segment.getDepartureDate()));
    }

    public enum HeaderType {Outbound, Inbound, None}
}
