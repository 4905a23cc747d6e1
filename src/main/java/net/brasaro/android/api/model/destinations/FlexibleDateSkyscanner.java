/*
 * Pairs a library FlexibleDate with a window of day, month, year or anytime. The window's bit is
 * handed to FlexibleDate when it is built. The comparison methods delegate to FlexibleDate. Window
 * start, window end and month shifts copy the date into a calendar from CalendarFactory, adjust
 * its fields and build new instances. Both fields are final, so each derived value is a new
 * object, and the formatting methods pick a pattern by window.
 */
package net.brasaro.android.api.model.destinations;

import android.content.Context;

import com.solvito.android.dateFormatter.DateFormatType;
import com.solvito.util.FlexibleDate;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import net.brasaro.android.R;

import unnamed.CalendarFactory;
import unnamed.DateFormatUtils;

/**
 * Flexible date implementation for Skyscanner
 */
public class FlexibleDateSkyscanner implements Serializable
{
    private static final long serialVersionUID = 4111680987405022451L;
    private final FlexibleWindow window;
    private final FlexibleDate flexibleDate;

    /**
     * Built at class load with the current time as its date, so its underlying date is the load
     * time.
     */
    public static final FlexibleDateSkyscanner ANYTIME = new FlexibleDateSkyscanner(
            FlexibleWindow.WindowAnytime);

    public FlexibleDateSkyscanner(FlexibleDateSkyscanner otherFlexibleDate)
    {
        // Keeps the other date's window. The two-argument form below reads the date through
        // getDate.
        this(otherFlexibleDate, otherFlexibleDate.window);
    }

    public FlexibleDateSkyscanner(FlexibleDateSkyscanner otherFlexibleDate, FlexibleWindow window)
    {
        this(otherFlexibleDate.getDate(), window);
    }

    public FlexibleDateSkyscanner(Date date)
    {
        this(date, FlexibleWindow.WindowDay);
    }

    public FlexibleDateSkyscanner(long millisFromEpoch)
    {
        this(new Date(millisFromEpoch), FlexibleWindow.WindowDay);
    }

    /**
     * Stamps the current time; used for anytime dates, whose date is not otherwise chosen.
     */
    public FlexibleDateSkyscanner(FlexibleWindow setWindow)
    {
        this(new Date(), setWindow);
    }

    public FlexibleDateSkyscanner(Date setDate, FlexibleWindow setWindow)
    {
        // The library date receives only the window's bit; the enum itself is kept for switches
        // and formatting.
        flexibleDate = new FlexibleDate(setDate, setWindow.bit);
        window = setWindow;
    }

    public final FlexibleWindow getWindow()
    {
        return window;
    }

    public final boolean isFlexible()
    {
        // True for the month, year and anytime windows.
        return window != FlexibleWindow.WindowDay;
    }

    public final Calendar getCalendar()
    {
        return flexibleDate.getCalendar();
    }

    public final Date getDate()
    {
        // Copies the stored instant through a UTC calendar; the returned Date carries the same
        // millisecond value.
        long timeInMillis = flexibleDate.getTime().getTime();
        TimeZone utc = TimeZone.getTimeZone("UTC");

        Calendar calendarWithUTC = Calendar.getInstance();
        calendarWithUTC.setTimeZone(utc);
        calendarWithUTC.setTimeInMillis(timeInMillis);

        return calendarWithUTC.getTime();
    }

    public final boolean containsDate(final Date dateToTest)
    {
        return flexibleDate.containsDate(dateToTest);
    }

    /**
     * Calls FlexibleDate.contains, while the method named contains below calls
     * FlexibleDate.matches.
     */
    public final boolean overlaps(final FlexibleDateSkyscanner otherDate)
    {
        return flexibleDate.contains(otherDate.flexibleDate);

    }

    /**
     * Same delegation as containsDate.
     */
    public final boolean matchesDate(final Date dateToTest)
    {
        return flexibleDate.containsDate(dateToTest);
    }

    public final boolean contains(FlexibleDateSkyscanner containedDate)
    {
        return flexibleDate.matches(containedDate.flexibleDate);
    }

    /**
     * The following methods each map to one FlexibleDate call: isBefore* to endsBefore,
     * isNotAfter* to startsBefore, isAfter* to startsAfter, isNotBeforeDate to endsAfter.
     */
    public final boolean isBeforeDate(final Date dateToTest)
    {
        return flexibleDate.endsBefore(dateToTest);
    }

    public final boolean isBefore(FlexibleDateSkyscanner otherFlexibleDate)
    {
        return flexibleDate.endsBefore(otherFlexibleDate.flexibleDate);
    }

    public final boolean isNotAfterDate(final Date dateToTest)
    {
        return flexibleDate.startsBefore(dateToTest);
    }

    public final boolean isNotAfter(FlexibleDateSkyscanner flexibleDate)
    {
        return this.flexibleDate.startsBefore(flexibleDate.flexibleDate);
    }

    public final boolean isAfterDate(final Date dateToTest)
    {
        return flexibleDate.startsAfter(dateToTest);
    }

    public final boolean isAfter(FlexibleDateSkyscanner flexibleDate)
    {
        return this.flexibleDate.startsAfter(flexibleDate.flexibleDate);
    }

    public final boolean isNotBeforeDate(final Date dateToTest)
    {
        return flexibleDate.endsAfter(dateToTest);
    }

    /*
     * High-level access functions for our UI use
     */
    public final FlexibleDateSkyscanner getWindowStart()
    {
        // Set the date to the start of its window
        FlexibleDateSkyscanner dateWindow;
        switch (window)
        {
        case WindowMonth:
            Calendar calendarMonth = CalendarFactory.getInstance();
            calendarMonth.setTime(flexibleDate.getTime());
            // The first day of the month at hour 12; the result is a single day, not a month
            // window.
            calendarMonth.set(Calendar.DAY_OF_MONTH, calendarMonth.getActualMinimum(Calendar.DAY_OF_MONTH));
            calendarMonth.set(Calendar.HOUR_OF_DAY, 12);
            dateWindow = new FlexibleDateSkyscanner(calendarMonth.getTime(), FlexibleWindow.WindowDay);
            break;
        case WindowDay:
            dateWindow = new FlexibleDateSkyscanner(flexibleDate.getTime(), window);
            break;
        // Moves to the first month and the first day but leaves the time of day as stored.
        case WindowYear:
        {
            Calendar calendarYear = CalendarFactory.getInstance();
            calendarYear.setTime(flexibleDate.getTime());

            calendarYear.set(Calendar.MONTH, calendarYear.getActualMinimum(Calendar.MONTH));
            calendarYear.set(Calendar.DAY_OF_MONTH, calendarYear.getActualMinimum(Calendar.DAY_OF_MONTH));
            dateWindow = new FlexibleDateSkyscanner(calendarYear.getTime(), FlexibleWindow.WindowDay);
        }
            break;
        default:
            // An anytime date has no start; a new anytime value stamped with the current time is
            // returned.
            dateWindow = new FlexibleDateSkyscanner(FlexibleWindow.WindowAnytime);
            break;

        }
        return dateWindow;
    }

    public final FlexibleDateSkyscanner shiftByMonths(final int shiftMonths)
    {
        FlexibleDateSkyscanner dateWindow;

        // Zero or a negative shift returns an unshifted copy with the same window; only positive
        // values move the date.
        if (shiftMonths <= 0)
        {
            dateWindow = new FlexibleDateSkyscanner(flexibleDate.getTime(), window);
        }
        else
        {
            Calendar calendarMonth = CalendarFactory.getInstance();

            calendarMonth.setTime(flexibleDate.getTime());
            // The months field is advanced and the window is kept, so a month window stays a month
            // window one or more months later.
            calendarMonth.add(Calendar.MONTH, shiftMonths);
            dateWindow = new FlexibleDateSkyscanner(calendarMonth.getTime(), window);
        }
        return dateWindow;
    }

    public final FlexibleDateSkyscanner getWindowEnd()
    {
        // Set the date to its end
        Calendar calendarEnd = CalendarFactory.getInstance();
        calendarEnd.setTime(flexibleDate.getTime());

        switch (window)
        {
        case WindowDay:
            // A day window is its own end, returned as a copy.
            return new FlexibleDateSkyscanner(flexibleDate.getTime(), window);

        case WindowMonth:
            calendarEnd.set(Calendar.DAY_OF_MONTH, calendarEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
            calendarEnd.set(Calendar.HOUR_OF_DAY, 12);
            break;
        case WindowYear:
            // The month is set before the day, so getActualMaximum reads December's length and the
            // result is 31 December.
            calendarEnd.set(Calendar.MONTH, calendarEnd.getActualMaximum(Calendar.MONTH));
            calendarEnd.set(Calendar.DAY_OF_MONTH, calendarEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
            break;
        default:
            // An anytime date ends one year ahead, on the last day of that month: a value stamped
            // 10 March gives 31 March of the next year.
            calendarEnd.add(Calendar.YEAR, 1);
            calendarEnd.set(Calendar.DAY_OF_MONTH, calendarEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
            break;
        }

        return new FlexibleDateSkyscanner(calendarEnd.getTime(), FlexibleWindow.WindowDay);
    }

    public static enum FlexibleWindow
    {
        /**
         * Each bit is passed unchanged to FlexibleDate when an instance is built.
         */
        WindowDay(0), WindowMonth(1), WindowYear(3), WindowAnytime(8);

        public final int bit;

        private FlexibleWindow(int pBit)
        {
            bit = pBit;
        }
    }

    /***
     * Returns the ISO 8601 representation of the date. The format depends on the window flags.
     */
    public final String toIsoString()
    {
        // For example, a month window gives "2024-05" and a day window gives "2024-05-17"; anytime
        // gives the literal text.
        if (window.equals(FlexibleWindow.WindowAnytime))
        {
            return "ANYTIME";
        }

        if (window.equals(FlexibleWindow.WindowMonth))
        {
            return DateFormatUtils.formatPattern("yyyy-MM", flexibleDate.getTime());
        }

        if (window.equals(FlexibleWindow.WindowYear))
        {
            return DateFormatUtils.formatPattern("yyyy", flexibleDate.getTime());
        }

        return DateFormatUtils.formatPattern("yyyy-MM-dd", flexibleDate.getTime());
    }

    @Override
    public String toString()
    {
        if (window.equals(FlexibleWindow.WindowAnytime))
        {
            return "ANYTIME";
        }

        if (window.equals(FlexibleWindow.WindowMonth))
        {
            // Unlike toIsoString, these use locale-aware format types rather than fixed patterns.
            return DateFormatUtils.format(DateFormatType.DateFormatTypeMY, flexibleDate.getTime());
        }

        if (window.equals(FlexibleWindow.WindowYear))
        {
            return DateFormatUtils.format(DateFormatType.DateFormatTypeY, flexibleDate.getTime());
        }

        return DateFormatUtils.format(DateFormatType.DateFormatTypeDMY, flexibleDate.getTime());
    }

    public final String toDisplayString()
    {
        // Only day windows get the NDMY format; every other window falls back to toString.
        return window.equals(FlexibleWindow.WindowDay) ? DateFormatUtils.format(
                DateFormatType.DateFormatTypeNDMY, flexibleDate.getTime()) : toString();
    }

    public final String formatDisplay(final Context ctx)
    {
        return formatWithFallback(ctx, R.string.searchscreen_date_anyday, DateFormatType.DateFormatTypeDMY);
    }

    public final String formatWithFallback(final Context ctx, final int stringId, final DateFormatType dateFormatType)
    {
        // A day window is formatted with the caller's format type. Anytime shows the given string
        // resource, and month or year windows use toString.
        if (!isFlexible())
        {
            return DateFormatUtils.format(dateFormatType, getDate());
        }
        else if (window.equals(FlexibleWindow.WindowAnytime))
        {
            return ctx.getString(stringId);
        }

        return toString();
    }

    public final String format(final Context ctx, final int stringId, final DateFormatType dateFormatType)
    {
        // Same result as formatWithFallback.
        return formatWithFallback(ctx, stringId, dateFormatType);
    }

    public final boolean isMonth()
    {
        return window == FlexibleWindow.WindowMonth;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        FlexibleDateSkyscanner that = (FlexibleDateSkyscanner) o;

        // Equal only when the windows match and the library's contains accepts the other date.
        if (window != that.window)
            return false;
        if (flexibleDate != null ? !flexibleDate.contains(that.flexibleDate) : that.flexibleDate != null)
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = flexibleDate != null ? flexibleDate.hashCode() : 0;
        result = 31 * result + (window != null ? window.hashCode() : 0);
        return result;
    }
}
