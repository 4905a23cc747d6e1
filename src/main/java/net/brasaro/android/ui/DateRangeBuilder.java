/*
 * Turns a Search into the depart and return labels and background resources of a date selector. It
 * starts from the fixed labels and the default background, then replaces them with formatted dates
 * or flexible backgrounds according to the search's trip type and flexibility.
 */
package net.brasaro.android.ui;

import net.brasaro.android.api.delegates.Func1;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;

public final class DateRangeBuilder
{
    private final int defaultResId;
    private final int flexibleResId;
    private final String departLabel;
    private final String returnLabel;
    private final Func1<FlexibleDateSkyscanner, String> formatter;

    public DateRangeBuilder(int defaultResId, int flexibleResId, String departLabel, String returnLabel, Func1<FlexibleDateSkyscanner, String> formatter)
    {
        this.defaultResId = defaultResId;
        this.flexibleResId = flexibleResId;
        this.departLabel = departLabel;
        this.returnLabel = returnLabel;
        this.formatter = formatter;
    }

    /**
     * A null search returns the two fixed labels, both default backgrounds and isModified false.
     */
    public final DateSelection buildSelection(Search search)
    {
        int departBackgroundId = defaultResId;
        int returnBackgroundId = defaultResId;
        boolean isModified = false;
        String departDate = departLabel;
        String returnDate = returnLabel;
        if (search != null)
        {
            FlexibleDateSkyscanner depart = search.getDepartureDate();
            FlexibleDateSkyscanner returning = search.getReturnDate();
            // A one-way search blanks the return label, and the round-trip check further down
            // keeps it blank.
            if (!search.isRoundTrip())
            {
                returnDate = "";
            }

            // At most one background switches, and a flexible departure takes precedence: if both
            // dates are flexible, only returnBackgroundId becomes flexibleResId.
            if (depart != null && depart.isFlexible())
            {
                returnBackgroundId = flexibleResId;
            }
            else if (returning != null && returning.isFlexible())
            {
                departBackgroundId = flexibleResId;
            }

            // isModified becomes true only for a fixed departure on a round trip.
            if (depart != null && !depart.isFlexible())
            {
                isModified = search.isRoundTrip();
                departDate = formatter.call(depart);
            }

            if (returning != null && !returning.isFlexible() && search.isRoundTrip())
            {
                returnDate = formatter.call(returning);
            }
        }

        // The constructor takes the return date before the depart date.
        return new DateSelection(isModified, returnDate, departDate, departBackgroundId, returnBackgroundId);
    }
}
