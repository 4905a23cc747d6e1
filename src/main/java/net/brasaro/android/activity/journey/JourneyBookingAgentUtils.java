/*
 * Holds no fields or methods; an instance is only passed into BookingAgentAdapterFactory's
 * constructor.
 */
package net.brasaro.android.activity.journey;

public final class JourneyBookingAgentUtils {
}
