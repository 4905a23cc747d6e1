package unnamed;

import java.util.Calendar;

/**
 * Where FlexibleDate gets the Calendar behind each new instance.
 */
public interface CalendarSource {
    Calendar getCalendar();
}
