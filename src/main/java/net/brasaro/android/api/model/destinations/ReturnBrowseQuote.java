/*
 * Extends a one-way browse quote with the inbound leg of a round trip. The superclass keeps the
 * price and the outbound fields, and this class adds the inbound places, dates, carriers and
 * agents. Its type is fixed to Return, which keeps it out of the one-way minimum in
 * CalendarDaySlot.add. Its getQuotePrice halves the total so it can be ranked against single legs.
 */
package net.brasaro.android.api.model.destinations;

import java.util.List;

import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.routedate.Agent;
import net.brasaro.android.api.model.routedate.Carrier;

public class ReturnBrowseQuote extends OneWayBrowseQuote {
    private static final long serialVersionUID = 2764802845255371585L;

    protected Place inboundOrigin;
    protected Place inboundDestination;
    protected FlexibleDateSkyscanner inboundDepartureDate;
    protected FlexibleDateSkyscanner inboundArrivalDate;

    protected List<Carrier> inboundCarriers;
    protected List<Agent> inboundAgents;

    public ReturnBrowseQuote(double price,
                             Place outboundOrigin,
                             Place outboundDestination,
                             FlexibleDateSkyscanner outboundDepartureDate,
                             FlexibleDateSkyscanner outboundArrivalDate,
                             List<Carrier> outboundCarriers,
                             List<Agent> outboundAgents,
                             Place inboundOrigin,
                             Place inboundDestination,
                             FlexibleDateSkyscanner inboundDepartureDate,
                             FlexibleDateSkyscanner inboundArrivalDate,
                             List<Carrier> inboundCarriers,
                             List<Agent> inboundAgents) {
        super(price, outboundOrigin, outboundDestination, outboundDepartureDate,
                outboundArrivalDate, outboundCarriers, outboundAgents);

        this.inboundOrigin = inboundOrigin;
        this.inboundDestination = inboundDestination;
        this.inboundDepartureDate = inboundDepartureDate;
        this.inboundArrivalDate = inboundArrivalDate;
        this.inboundCarriers = inboundCarriers;
        this.inboundAgents = inboundAgents;

        // Set last, so the Return type holds whatever the superclass constructor assigned.
        this.setType(Type.Return);
    }

    public final FlexibleDateSkyscanner getInboundDepartureDate() {
        return this.inboundDepartureDate;
    }

    @Override
    public final double getQuotePrice() {
        // Half of the return total, i.e. the price per leg
        return this.price / 2.0d;
    }

    @Override
    public String toString() {
        // Missing inbound places or a missing date print as unknown instead of throwing.
        return super.toString()
                + " inbound-origin: "
                + (inboundOrigin == null ? "unknown" : inboundOrigin.getCode())
                + " inbound-destination: "
                + (inboundDestination == null ? "unknown" : inboundDestination.getCode())
                + " inbound-date: "
                + (inboundDepartureDate == null
                ? "unknown"
                : inboundDepartureDate.toIsoString());
    }
}
