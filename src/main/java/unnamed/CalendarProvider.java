/*
 * Supplies a new Calendar set to the current time in the default zone and locale.
 */
package unnamed;

import java.util.Calendar;

public class CalendarProvider implements CalendarSource {
    @Override
    public Calendar getCalendar() {
        return Calendar.getInstance();
    }
}
