package unnamed;

import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;

/**
 * Reads and writes flexible dates as text. A value that cannot be read comes back as ANYTIME,
 * which is also the INVALID marker callers compare against.
 */
public interface DateParser {

    FlexibleDateSkyscanner ANYTIME = FlexibleDateSkyscanner.ANYTIME;

    FlexibleDateSkyscanner INVALID = ANYTIME;

    FlexibleDateSkyscanner parse(String date);

    String format(FlexibleDateSkyscanner date);
}
