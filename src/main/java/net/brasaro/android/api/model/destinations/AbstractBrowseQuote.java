package net.brasaro.android.api.model.destinations;

/**
 * Single quote for a browse route.
 */
public abstract class AbstractBrowseQuote
{
    /**
     * None is the default until setType is called. OneWayBrowseQuote accepts only Outbound or
     * Inbound.
     */
    public enum Type
    {
        None, Outbound, Inbound, Return, Unknown
    }

    /** Price of this quote */
    protected double price = 0.0;

    /** Whether the route is direct for this quote */
    protected boolean direct = false;

    /** Type of the quote */
    protected Type type = AbstractBrowseQuote.Type.None;

    protected AbstractBrowseQuote()
    {
    }

    public AbstractBrowseQuote(double price)
    {
        this.price = price;
    }

    public final double getPrice()
    {
        return price;
    }

    /**
     * Unlike the final getPrice, this may be overridden. BrowseRoute tracks its minimum with
     * getPrice, so overrides do not affect it.
     */
    public double getQuotePrice()
    {
        return price;
    }

    public final boolean isDirect()
    {
        return direct;
    }

    public final void setDirect(boolean direct)
    {
        this.direct = direct;
    }

    public final AbstractBrowseQuote.Type getType()
    {
        return type;
    }

    public final void setType(AbstractBrowseQuote.Type type)
    {
        this.type = type;
    }

    @Override
    public String toString()
    {
        return "BrowseQuote of type: " + type + " price: " + price;
    }
}
