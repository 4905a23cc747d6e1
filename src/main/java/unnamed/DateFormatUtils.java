package unnamed;

import com.solvito.android.dateFormatter.DateFormatType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats dates for display in the current locale and in one shared time zone (the app sets UTC at
 * start-up, and CalendarFactory builds its calendars in the same zone).
 */
public final class DateFormatUtils {

    private static TimeZone timeZone = TimeZone.getDefault();

    private DateFormatUtils() {
    }

    public static void setTimeZone(TimeZone zone) {
        timeZone = zone;
    }

    static TimeZone getTimeZone() {
        return timeZone;
    }

    public static String format(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(timeZone);
        return format.format(date);
    }

    public static String formatPattern(String pattern, Date date) {
        return format(pattern, date);
    }

    public static String format(DateFormatType type, Date date) {
        return format(patternOf(type), date);
    }

    public static String formatDate(DateFormatType type, Date date) {
        return format(type, date);
    }

    /** Short day name, e.g. "Mon". */
    public static String formatDayName(Date date) {
        return format("EEE", date);
    }

    /** Month name alone, e.g. "March"; callers add the year themselves. */
    public static String formatMonthName(Date date) {
        return format("MMMM", date);
    }

    /** Full day name, shown where "Today" or "Tomorrow" would be. */
    public static String formatTitle(Date date) {
        return format("EEEE", date);
    }

    /** The date under the title, e.g. "7 Mar 2014". */
    public static String formatLabel(Date date) {
        return format(DateFormatType.DateFormatTypeDMY, date);
    }

    private static String patternOf(DateFormatType type) {
        switch (type) {
            case DateFormatTypeDM:
                return "d MMM";
            case DateFormatTypeDMY:
                return "d MMM yyyy";
            case DateFormatTypeMY:
                return "MMM yyyy";
            case DateFormatTypeMMY:
                return "MMMM yyyy";
            case DateFormatTypeY:
                return "yyyy";
            case DateFormatTypeND:
                return "EEE d";
            case DateFormatTypeNDMY:
                return "EEE d MMM yyyy";
            case DateFormatTypeddMMMyyyy:
                return "dd MMM yyyy";
            case DateFormatTypeEEEddMMMyyyy:
                return "EEE dd MMM yyyy";
            case DateFormatTypeEEEddMMMyyyyHHmm:
                return "EEE dd MMM yyyy HH:mm";
            default:
                return "d MMM yyyy";
        }
    }
}
