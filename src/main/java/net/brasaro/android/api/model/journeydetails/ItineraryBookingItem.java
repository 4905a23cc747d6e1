/*
 * Describes one bookable piece of an itinerary option: the agent that sells it, its status, its
 * prices in the main and an alternate currency, a booking link, and the outbound and inbound
 * places and times it covers. ItineraryOption sums getPrice over its items and reads their agents
 * and statuses. equals and hashCode cover every field, so two items match only when all of their
 * data agrees.
 */
package net.brasaro.android.api.model.journeydetails;

import com.solvito.android.sqlite3database.Sqlite3DatabaseBaseEntity;

import java.io.Serializable;
import java.util.Date;

import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.routedate.Agent;

public class ItineraryBookingItem implements Serializable {

    private static final long serialVersionUID = -4296275590160518434L;

    private Agent agent;
    private String deepLinkUrl;
    private JourneyBookingStatus status;
    /**
     * Summed into ItineraryOption.getTotalPrice unless that option is airline based.
     */
    private float price;
    private String alternateCurrency;
    private float alternatePrice;
    private Date minQuoteDateTime;
    private Date outboundDepartureDateTime;
    private Place outboundOrigin;
    private Place outboundDestination;
    private Date inboundDepartureDateTime;
    private Place inboundOrigin;
    private Place inboundDestination;

    /**
     * Sets only the agent, status, prices, earliest quote time and link; the outbound and inbound
     * journey fields stay null until their setters run.
     */
    public ItineraryBookingItem(JourneyBookingStatus status, float price, String alternateCurrency, float alternatePrice, Date minQuoteDateTime, String deepLinkUrl, Agent agent) {
        this.status = status;
        this.price = price;
        this.alternateCurrency = alternateCurrency;
        this.alternatePrice = alternatePrice;
        this.minQuoteDateTime = minQuoteDateTime;
        this.deepLinkUrl = deepLinkUrl;
        this.agent = agent;
    }

    /**
     * Leaves every field null or zero, including status.
     */
    public ItineraryBookingItem() {
    }

    public final Agent getAgent() {
        return this.agent;
    }

    public final JourneyBookingStatus getStatus() {
        return this.status;
    }

    public final float getPrice() {
        return this.price;
    }

    public final String getDeepLinkUrl() {
        return this.deepLinkUrl;
    }

    public final void setOutboundDepartureDateTime(Date outboundDepartureDateTime) {
        this.outboundDepartureDateTime = outboundDepartureDateTime;
    }

    public final Place getOutboundOrigin() {
        return this.outboundOrigin;
    }

    public final void setOutboundOrigin(Place outboundOrigin) {
        this.outboundOrigin = outboundOrigin;
    }

    public final void setOutboundDestination(Place outboundDestination) {
        this.outboundDestination = outboundDestination;
    }

    public final void setInboundDepartureDateTime(Date inboundDepartureDateTime) {
        this.inboundDepartureDateTime = inboundDepartureDateTime;
    }

    public final Place getInboundOrigin() {
        return this.inboundOrigin;
    }

    public final void setInboundOrigin(Place inboundOrigin) {
        this.inboundOrigin = inboundOrigin;
    }

    public final void setInboundDestination(Place inboundDestination) {
        this.inboundDestination = inboundDestination;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact class, so a subclass instance never equals a base-class instance even
        // when the fields match.
        if (o == null || getClass() != o.getClass()) return false;

        ItineraryBookingItem that = (ItineraryBookingItem) o;

        // Float.compare treats NaN as equal to itself and tells 0.0f from -0.0f, unlike ==.
        if (Float.compare(that.alternatePrice, alternatePrice) != 0) return false;
        if (Float.compare(that.price, price) != 0) return false;
        if (agent != null ? !agent.equals(that.agent) : that.agent != null) return false;
        if (alternateCurrency != null ? !alternateCurrency.equals(that.alternateCurrency) : that.alternateCurrency != null)
            return false;
        if (deepLinkUrl != null ? !deepLinkUrl.equals(that.deepLinkUrl) : that.deepLinkUrl != null)
            return false;
        if (inboundDepartureDateTime != null ? !inboundDepartureDateTime.equals(that.inboundDepartureDateTime) : that.inboundDepartureDateTime != null)
            return false;
        if (inboundDestination != null ? !inboundDestination.isSameEntity((Sqlite3DatabaseBaseEntity) that.inboundDestination) : that.inboundDestination != null)
            return false;
        if (inboundOrigin != null ? !inboundOrigin.isSameEntity((Sqlite3DatabaseBaseEntity) that.inboundOrigin) : that.inboundOrigin != null)
            return false;
        if (minQuoteDateTime != null ? !minQuoteDateTime.equals(that.minQuoteDateTime) : that.minQuoteDateTime != null)
            return false;
        if (outboundDepartureDateTime != null ? !outboundDepartureDateTime.equals(that.outboundDepartureDateTime) : that.outboundDepartureDateTime != null)
            return false;
        if (outboundDestination != null ? !outboundDestination.isSameEntity((Sqlite3DatabaseBaseEntity) that.outboundDestination) : that.outboundDestination != null)
            return false;
        if (outboundOrigin != null ? !outboundOrigin.isSameEntity((Sqlite3DatabaseBaseEntity) that.outboundOrigin) : that.outboundOrigin != null)
            return false;
        // Enum constants are singletons, so a reference comparison is enough, and two null
        // statuses count as equal.
        if (status != that.status) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the same fields that equals checks, multiplying by 31 at each step, with each null
        // field adding 0.
        int result = (agent != null ? agent.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        // The != test is false for both +0.0f and -0.0f, so both zeros hash to 0 while equals
        // tells them apart; this is allowed, because only equal objects must share a hash.
        result = 31 * result + (price != +0.0f ? Float.floatToIntBits(price) : 0);
        result = 31 * result + (alternateCurrency != null ? alternateCurrency.hashCode() : 0);
        result = 31 * result + (alternatePrice != +0.0f ? Float.floatToIntBits(alternatePrice) : 0);
        result = 31 * result + (minQuoteDateTime != null ? minQuoteDateTime.hashCode() : 0);
        result = 31 * result + (deepLinkUrl != null ? deepLinkUrl.hashCode() : 0);
        result = 31 * result + (outboundDepartureDateTime != null ? outboundDepartureDateTime.hashCode() : 0);
        result = 31 * result + (outboundOrigin != null ? outboundOrigin.hashCode() : 0);
        result = 31 * result + (outboundDestination != null ? outboundDestination.hashCode() : 0);
        result = 31 * result + (inboundDepartureDateTime != null ? inboundDepartureDateTime.hashCode() : 0);
        result = 31 * result + (inboundOrigin != null ? inboundOrigin.hashCode() : 0);
        result = 31 * result + (inboundDestination != null ? inboundDestination.hashCode() : 0);
        return result;
    }

}
