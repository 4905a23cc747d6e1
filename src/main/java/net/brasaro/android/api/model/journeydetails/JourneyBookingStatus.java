/*
 * Lists the booking states an itinerary item can be in and maps status strings from the data onto
 * them.
 */
package net.brasaro.android.api.model.journeydetails;

public enum JourneyBookingStatus {
    JourneyBookingCurrent,
    JourneyBookingPending,
    JourneyBookingNotAvailable,
    JourneyBookingFailed,
    JourneyBookingEstimated,
    JourneyBookingItemStatusCount;

    /**
     * Matching is exact and case-sensitive, so "current" in lower case returns Pending; null and
     * any unrecognised string fall back to Pending, and JourneyBookingItemStatusCount is never
     * returned.
     */
    public static JourneyBookingStatus fromString(String journeyBookingString) {
        if (journeyBookingString == null) {
            return JourneyBookingPending;
        }
        if (journeyBookingString.equals("Current")) {
            return JourneyBookingCurrent;
        }
        if (journeyBookingString.equals("Pending")) {
            return JourneyBookingPending;
        }
        if (journeyBookingString.equals("NotAvailable")) {
            return JourneyBookingNotAvailable;
        }
        if (journeyBookingString.equals("Failed")) {
            return JourneyBookingFailed;
        }
        if (journeyBookingString.equals("Estimated")) {
            return JourneyBookingEstimated;
        }
        return JourneyBookingPending;
    }

	public static boolean isFailedOrEstimated(JourneyBookingStatus status)
	{
		// A null status yields false.
		return ((status == JourneyBookingEstimated) || (status == JourneyBookingFailed));
	}
}
