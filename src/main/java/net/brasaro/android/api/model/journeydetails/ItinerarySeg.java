/*
 * Holds one flight segment of an itinerary: where it leaves from and arrives at, its departure and
 * arrival times, a duration, the marketing carrier and the flight number. Every field is set once
 * in the constructor and only read afterwards through getters. getTravelDays derives a day count
 * from the two stored dates.
 */
package net.brasaro.android.api.model.journeydetails;

import com.solvito.util.DateUtils;

import java.io.Serializable;
import java.util.Date;

import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.routedate.Carrier;

public class ItinerarySeg implements Serializable {

    private static final long serialVersionUID = 5058336911592070417L;

    private Place origin;
    private Place destination;
    private Date departureDate;
    private Date arrivalDate;
    private int duration;
    private Carrier marketingCarrier;
    private String flightNumber;

    public ItinerarySeg(Place origin, Place destination, Date departureDate, Date arrivalDate, int duration, Carrier marketingCarrier, String flightNumber) {
        this.origin = origin;
        this.destination = destination;
        this.departureDate = departureDate;
        this.arrivalDate = arrivalDate;
        this.duration = duration;
        this.marketingCarrier = marketingCarrier;
        this.flightNumber = flightNumber;
    }

    public final Place getOrigin() {
        return this.origin;
    }

    public final Place getDestination() {
        return this.destination;
    }

    public final Date getDepartureDate() {
        return this.departureDate;
    }

    public final Date getArrivalDate() {
        return this.arrivalDate;
    }

    /**
     * The days from departure to arrival. An arrival earlier than the departure gives 0 instead of
     * a negative count.
     */
    public final long getTravelDays() {
        // Both dates must be non-null, because before is called on arrivalDate with departureDate
        // as its argument.
        return arrivalDate.before(departureDate) ? 0 :
                DateUtils.countDaysBetween(departureDate, arrivalDate, false);
    }

    public final int getDuration() {
        return this.duration;
    }

    public final Carrier getMarketingCarrier() {
        return this.marketingCarrier;
    }

    public final String getFlightNumber() {
        return this.flightNumber;
    }

}
