package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * The app's one clock: every calendar is in the time zone that DateFormatUtils formats in, so a
 * date built here prints as the same day. The names are the ones the callers use.
 */
public final class CalendarFactory {

    private CalendarFactory() {
    }

    /** A calendar set to now. */
    public static Calendar createCalendar() {
        return Calendar.getInstance(DateFormatUtils.getTimeZone());
    }

    public static Calendar create() {
        return createCalendar();
    }

    public static Calendar newCalendar() {
        return createCalendar();
    }

    public static Calendar calendar() {
        return createCalendar();
    }

    public static Calendar getInstance() {
        return createCalendar();
    }

    public static Calendar getCalendar() {
        return createCalendar();
    }

    public static Calendar getReferenceCalendar() {
        return createCalendar();
    }

    /** A calendar at the start (00:00) of today. */
    public static Calendar getStartCalendar() {
        Calendar calendar = createCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** The start of today, so two calls on one day give equal dates. */
    public static Date today() {
        return getStartCalendar().getTime();
    }

    public static Date getToday() {
        return today();
    }

    /** The current instant. */
    public static Date now() {
        return createCalendar().getTime();
    }

    /** Today's date (its start), as TimeRangeSeekBar's labels need (they set only the hour). */
    public static Date currentDate() {
        return today();
    }
}
