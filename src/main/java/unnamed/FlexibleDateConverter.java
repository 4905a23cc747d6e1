/*
 * Converts between date strings and flexible dates that carry a day or a month window, using two
 * UTC SimpleDateFormat instances built from the given patterns. parse chooses the format by the
 * length of the input and falls back to ANYTIME. format chooses it by the window.
 */
package unnamed;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import com.solvito.util.Logger;

import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;

public final class FlexibleDateConverter implements DateParser {
    private static final String LOG_TAG = Logger.buildTag("skyscanner", FlexibleDateConverter.class);

    private final String dayPattern;
    private final String monthPattern;
    private final DateFormat dayFormat;
    private final DateFormat monthFormat;

    public FlexibleDateConverter(String dayPattern, String monthPattern) {
        this.dayPattern = dayPattern;
        this.monthPattern = monthPattern;
        dayFormat = new SimpleDateFormat(dayPattern);
        // Both formats use UTC, so a parsed date formats back to the same text whatever the device
        // time zone is.
        dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        monthFormat = new SimpleDateFormat(monthPattern);
        monthFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public final FlexibleDateSkyscanner parse(String date) {
        FlexibleDateSkyscanner dateSkyscanner = DateParser.ANYTIME;

        // Input longer than the day pattern or shorter than the month pattern is not parsed and
        // stays ANYTIME. Lengths in between use the day format, unless the length equals that of
        // the month pattern.
        if (date.length() <= dayPattern.length() && date.length() >= monthPattern.length()) {
            DateFormat format = dayFormat;
            FlexibleDateSkyscanner.FlexibleWindow window = FlexibleDateSkyscanner.FlexibleWindow.WindowDay;

            if (date.length() == monthPattern.length()) {
                format = monthFormat;
                window = FlexibleDateSkyscanner.FlexibleWindow.WindowMonth;
            }

            try {
                dateSkyscanner = new FlexibleDateSkyscanner(format.parse(date), window);

                // Date is not in the format pattern
                if (!format.format(dateSkyscanner.getDate()).equals(date)) {
                    // With patterns yyyy-MM-dd and yyyy-MM, the input 2014-5-1 is eight characters
                    // long and parses leniently, but it formats as 2014-05-01, so it falls back to
                    // ANYTIME.
                    dateSkyscanner = DateParser.ANYTIME;
                }

            } catch (ParseException e) {
                // A ParseException leaves the result at ANYTIME and is only logged.
                String message = "Failed to parse date from deep link: " + date;
                Logger.log(LOG_TAG, message + ": " + e.getMessage());
            }
        }
        // The result is always built anew from the chosen value rather than returned directly.
        return new FlexibleDateSkyscanner(dateSkyscanner);
    }

    @Override
    public final String format(FlexibleDateSkyscanner date) {
        DateFormat format = null;

        if (date.getWindow().equals(FlexibleDateSkyscanner.FlexibleWindow.WindowMonth)) {
            format = monthFormat;
        } else if (date.getWindow().equals(FlexibleDateSkyscanner.FlexibleWindow.WindowDay)) {
            format = dayFormat;
        }

        // A window other than month or day yields an empty string.
        String result = "";
        if (format != null) {
            result = format.format(date.getDate());
        }

        return result;
    }

}
