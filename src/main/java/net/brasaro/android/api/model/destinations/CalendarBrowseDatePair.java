package net.brasaro.android.api.model.destinations;

import java.io.Serializable;

/***
 * Class to encapsulate a pair of Outbound and Inbound flexible dates.
 * The class utilises FlexibleDateSkyscanner objects in order to store outbound and inbound dates.
 * The use of FlexibleDateSkyscanner allows the class to store and compare specific or flexible dates.
 */

public class CalendarBrowseDatePair implements Serializable, Comparable<CalendarBrowseDatePair>
{

    private FlexibleDateSkyscanner outboundDate;
    private FlexibleDateSkyscanner inboundDate;

    public CalendarBrowseDatePair()
    {
        this(null, null);
    }

    public CalendarBrowseDatePair(FlexibleDateSkyscanner outboundDate, FlexibleDateSkyscanner inboundDate)
    {
        this.outboundDate = outboundDate;
        this.inboundDate = inboundDate;
    }

    public final FlexibleDateSkyscanner getOutboundDate()
    {
        return outboundDate;
    }

    public final FlexibleDateSkyscanner getInboundDate()
    {
        return inboundDate;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        CalendarBrowseDatePair that = (CalendarBrowseDatePair) o;

        if (this == that)
            return true;
        if (that == null)
            return false;

        // When this pair's date is null it matches only a null date on the other side.
        if (outboundDate != null ? !outboundDate.equals(that.outboundDate) : that.outboundDate != null)
            return false;
        if (inboundDate != null ? !inboundDate.equals(that.inboundDate) : that.inboundDate != null)
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = outboundDate != null ? outboundDate.hashCode() : 0;
        result = 31 * result + (inboundDate != null ? inboundDate.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "CalendarBrowseDatePair (" + outboundDate + ", " + inboundDate + ")";
    }

    @Override
    public final int compareTo(CalendarBrowseDatePair another)
    {
        // Both outbound dates must be non-null. Pairs are ordered by outbound date, then by
        // inbound date. A pair with no inbound date sorts first, and two pairs with no inbound
        // date compare as equal.
        int result = outboundDate.getDate().compareTo(another.outboundDate.getDate());
        if (result == 0)
        {
            if (inboundDate != null && another.inboundDate != null)
            {
                result = inboundDate.getDate().compareTo(another.inboundDate.getDate());
            }
            else if (inboundDate == null)
            {
                result = another.inboundDate == null ? 0 : -1;
            }
            else
            {
                result = 1;
            }
        }
        return result;
    }

}
