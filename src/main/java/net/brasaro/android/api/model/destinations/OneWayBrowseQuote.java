/*
 * Holds one priced quote for a single leg, typed Outbound or Inbound, with its places, dates,
 * carriers and agents. The constructor checks the type and stores the arguments as given. toString
 * adds the leg details to the base description.
 */
package net.brasaro.android.api.model.destinations;

import java.io.Serializable;
import java.util.List;

import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.routedate.Agent;
import net.brasaro.android.api.model.routedate.Carrier;

/**
 * Represents the quote for a one-way flight.
 *
 * @see AbstractBrowseQuote
 */
public class OneWayBrowseQuote extends AbstractBrowseQuote implements Serializable
{
    private static final long serialVersionUID = 1867912407274930478L;

    /** Outbound information */
    protected Place outboundOrigin;
    protected Place outboundDestination;
    protected FlexibleDateSkyscanner outboundDepartureDate;
    protected FlexibleDateSkyscanner outboundArrivalDate;
    protected List<Agent> outboundAgents;
    protected List<Carrier> outboundCarriers;

    public OneWayBrowseQuote(double price, Place outboundOrigin, Place outboundDestination,
                             FlexibleDateSkyscanner outboundDepartureDate, FlexibleDateSkyscanner outboundArrivalDate,
                             List<Carrier> carriers, List<Agent> agents)
    {
        // Defaults the type to Outbound; carriers come before agents in the argument order.
        this(price, outboundOrigin, outboundDestination, outboundDepartureDate, outboundArrivalDate, carriers,
                agents,
                Type.Outbound);
    }

    /***
     * Initializes a new instance of the OneWayBrowseQuote class. The quote type must be Inbound or Outbound.
     */
    public OneWayBrowseQuote(double price, Place outboundOrigin, Place outboundDestination,
                             FlexibleDateSkyscanner outboundDepartureDate, FlexibleDateSkyscanner outboundArrivalDate,
                             List<Carrier> carriers, List<Agent> agents, Type quoteType)
    {
        super(price);

        // Any other type, including None, Return, Unknown or null, throws
        // IllegalArgumentException.
        if ((quoteType != Type.Inbound) && (quoteType != Type.Outbound))
        {
            throw new IllegalArgumentException("Invalid one way browse quote type: " + quoteType);
        }

        // Replaces the base class default of None; the price was already set by super(price).
        this.setType(quoteType);

        // The fields are named outbound even for an Inbound quote; they hold whichever leg this
        // quote describes.
        this.outboundOrigin = outboundOrigin;
        this.outboundDestination = outboundDestination;
        this.outboundDepartureDate = outboundDepartureDate;
        this.outboundArrivalDate = outboundArrivalDate;
        // The lists are stored as given.
        this.outboundAgents = agents;
        this.outboundCarriers = carriers;
    }

    /***
     * Gets the outbound departure date.
     */
    public final FlexibleDateSkyscanner getOutboundDepartureDate()
    {
        return outboundDepartureDate;
    }

    @Override
    public String toString()
    {
        // Each missing place or date prints as "unknown", and the date is shown through
        // toIsoString.
        return super.toString()
                + " outbound-origin: " + ((this.outboundOrigin == null) ? "unknown" : this.outboundOrigin.getCode())
                + " outbound-destination: " + ((this.outboundDestination == null) ? "unknown" : this.outboundDestination.getCode())
                + " outbound-date: " + ((this.outboundDepartureDate == null) ? "unknown" : this.outboundDepartureDate.toIsoString());
    }
}
