package unnamed;

import java.util.Calendar;

/**
 * Returns a new Calendar for the default time zone and locale on every call.
 */
public final class CalendarProvider implements CalendarSource {
    @Override
    public final Calendar getCalendar() {
        return Calendar.getInstance();
    }
}
