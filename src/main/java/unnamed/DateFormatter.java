package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.solvito.android.dateFormatter.DateFormatType;

import java.util.Date;
import java.util.Locale;

import net.brasaro.android.AppSettings;

/**
 * Times of day in the device's 12 or 24 hour setting, and search-text highlighting. In 12 hour
 * form the am/pm marker is wrapped in the app's &lt;r&gt; markup, which callers show smaller or
 * strip.
 */
public final class DateFormatter {

    private DateFormatter() {
    }

    public static String getTimeFormat(final Context context) {
        return AppSettings.get24HourClockSetting(context) == 24 ? "HH:mm" : "h:mm'<r>'aa'</r>'";
    }

    public static String formatTime(final Date date, final Context context) {
        return DateFormatUtils.format(getTimeFormat(context), date);
    }

    public static String format(final Date date, final Context context) {
        return formatTime(date, context);
    }

    public static String formatDate(final Date date, final Context context) {
        return formatTime(date, context);
    }

    public static String format(final DateFormatType type, final Date date) {
        return DateFormatUtils.format(type, date);
    }

    /**
     * The text with each occurrence of the query, ignoring case, in bold. A null or empty query
     * leaves the text plain.
     */
    public static Spanned highlight(final Context context, final String text, final String query) {
        final SpannableString spannable = new SpannableString(text);
        if (query != null && query.length() > 0) {
            final String lowerText = text.toLowerCase(Locale.getDefault());
            final String lowerQuery = query.toLowerCase(Locale.getDefault());
            int start = lowerText.indexOf(lowerQuery);
            while (start >= 0 && start + lowerQuery.length() <= text.length()) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + lowerQuery.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = lowerText.indexOf(lowerQuery, start + lowerQuery.length());
            }
        }
        return spannable;
    }
}
