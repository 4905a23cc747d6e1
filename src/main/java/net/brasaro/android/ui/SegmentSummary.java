/*
 * Holds one segment's display texts as public final fields that the constructor sets once. Every
 * value, the duration and day count included, is a String, so readers only show it.
 */
package net.brasaro.android.ui;

/**
 * The texts shown for one journey segment, as SegmentSummaryBuilder prepares them.
 */
public final class SegmentSummary {

    public final String departureTime;
    public final String arrivalTime;
    public final String origin;
    public final String destination;
    public final String duration;
    public final String daysBetween;
    public final String flightInfo;
    public final String carrierLogoUrl;

    /**
     * The arguments follow the field order, and since all are Strings, two swapped arguments still
     * compile but show texts in the wrong places.
     */
    public SegmentSummary(final String departureTime, final String arrivalTime, final String origin,
            final String destination, final String duration, final String daysBetween, final String flightInfo,
            final String carrierLogoUrl) {
        this.departureTime = departureTime;
        this.arrivalTime = arrivalTime;
        this.origin = origin;
        this.destination = destination;
        this.duration = duration;
        this.daysBetween = daysBetween;
        this.flightInfo = flightInfo;
        this.carrierLogoUrl = carrierLogoUrl;
    }

    /**
     * Returns the same value as the public departureTime field.
     */
    public final String getDepartureTime() {
        return this.departureTime;
    }
}
