package unnamed;

import com.solvito.util.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Adds toTimeZone. All other behaviour is inherited from DateUtils.
 */
public final class SkyDateUtils extends DateUtils {

    /**
     * The same calendar day and time of day as date shows in the app's zone (CalendarFactory),
     * expressed in timeZone; e.g. a picked day at midnight becomes that day at midnight UTC.
     */
    public static Date toTimeZone(Date date, TimeZone timeZone) {
        Calendar source = CalendarFactory.createCalendar();
        source.setTime(date);
        Calendar target = Calendar.getInstance(timeZone);
        target.clear();
        target.set(source.get(Calendar.YEAR), source.get(Calendar.MONTH), source.get(Calendar.DAY_OF_MONTH),
                source.get(Calendar.HOUR_OF_DAY), source.get(Calendar.MINUTE), source.get(Calendar.SECOND));
        target.set(Calendar.MILLISECOND, source.get(Calendar.MILLISECOND));
        return target.getTime();
    }
}
