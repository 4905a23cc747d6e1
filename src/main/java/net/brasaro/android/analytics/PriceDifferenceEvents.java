/*
 * Reports how the prices of two itinerary options compare, as a
 * "BookingPanel"/"BookingOptionSelect" event through an injected EventTracker. It reports only
 * when the first option's agent exists and is bookable.
 */
package net.brasaro.android.analytics;

import java.math.BigDecimal;
import java.math.RoundingMode;

import net.brasaro.android.api.model.journeydetails.ItineraryOption;

public final class PriceDifferenceEvents {

    private final ItineraryOption firstOption;
    private final ItineraryOption secondOption;
    private final EventTracker tracker;

    public PriceDifferenceEvents(
            ItineraryOption firstOption,
            ItineraryOption secondOption,
            EventTracker tracker) {
        this.firstOption = firstOption;
        this.secondOption = secondOption;
        this.tracker = tracker;
    }

    public void trackOptionPriceDifference() {
        if (firstOption.getAgent() == null || !firstOption.getAgent().isBookable()) {
            return;
        }


        float firstOptionPrice = firstOption.getTotalPrice();
        float secondOptionPrice = secondOption.getTotalPrice();
        // The percentage is relative to the second price: 110 against 100 gives 10.0, logged as
        // "110.0_100.0_10.0" after rounding half up to two places. A second price of zero makes
        // the float result infinite or NaN, which the BigDecimal constructor rejects with
        // NumberFormatException.
        float priceDifferencePercentage = Math.abs((firstOptionPrice - secondOptionPrice) / secondOptionPrice * 100);

        String gaEventLabel = firstOptionPrice + "_"
                + secondOptionPrice + "_"
                + new BigDecimal(priceDifferencePercentage).setScale(2, RoundingMode.HALF_UP).doubleValue();

        tracker.track(
                "BookingPanel",
                "BookingOptionSelect",
                gaEventLabel);
    }
}
