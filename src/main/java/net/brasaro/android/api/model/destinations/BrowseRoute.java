package net.brasaro.android.api.model.destinations;

import java.io.Serializable;
import java.util.ArrayList;

import net.brasaro.android.api.model.Place;

/**
 * Represents a single route in browse results.
 */
public class BrowseRoute implements Serializable
{
    private static final long serialVersionUID = 96508323115669913L;

    /** Origin and destination places */
    private Place origin, destination;

    /** Direct flight on this route */
    private boolean direct;

    /** The quotes for this route */
    private ArrayList<AbstractBrowseQuote> quotes;

    /** minimum quoted price on this route */
    private double minimumPrice;

    /** Whether minimum price is quoted for a direct flight or not */
    private boolean minimumPriceDirect;

    /** Popularity rank of the route. */
    private int popularityRank;

    /**
     * The route's direct flag is set here and is separate from the direct flags of its quotes.
     */
    public BrowseRoute(Place origin, Place destination, boolean direct, int popularityRank)
    {
        this.origin = origin;
        this.destination = destination;
        this.direct = direct;
        this.popularityRank = popularityRank;

        this.quotes = new ArrayList<AbstractBrowseQuote>();
        // The sentinel is widened to double. Any real quote is lower, and a route with no quotes
        // reports this value as its minimum.
        this.minimumPrice = Float.MAX_VALUE;
        this.minimumPriceDirect = false;
    }

    /***
     * Adds a quote on this route and tracks the minimum price.
     */
    public final void addQuote(AbstractBrowseQuote quote)
    {
        quotes.add(quote);
        // The comparison is strict, so on equal prices the earlier quote's direct flag is kept.
        if (quote.getPrice() < minimumPrice)
        {
            minimumPrice = quote.getPrice();
            minimumPriceDirect = quote.isDirect();
        }
    }

    /***
     * Gets the origin place of this route.
     */
    public final Place getOrigin()
    {
        return origin;
    }

    /***
     * Gets the destination place of this route.
     */
    public final Place getDestination()
    {
        return destination;
    }

    /***
     * Whether there are direct flights on this route.
     */
    public final boolean isDirect()
    {
        return direct;
    }

    /***
     * Gets the minimum quoted price of the route.
     */
    public final double getMinimumPrice()
    {
        return minimumPrice;
    }

    public final double getPrice()
    {
        return minimumPrice;
    }

    /***
     * Returns all the quotes for this route.
     */
    public final ArrayList<AbstractBrowseQuote> getQuotes()
    {
        // This is the live list. Adding to it directly bypasses minimum-price tracking.
        return quotes;
    }

    @Override
    public String toString()
    {
        int quoteCount = (quotes == null) ? 0 : quotes.size();
        // Origin and destination must be non-null here, or getCode throws.
        return "BrowseRoute from " + origin.getCode() + " to " + destination.getCode() + " with "
                + quoteCount + " quotes";
    }

}
