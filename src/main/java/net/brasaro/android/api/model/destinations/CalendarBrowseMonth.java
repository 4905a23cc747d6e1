/*
 * Holds a span of integers given by an inclusive start and end, stored as a start and a length;
 * for example start 3 and end 7 give a range of length 5.
 */
package net.brasaro.android.api.model.destinations;

import com.solvito.util.IntRange;

public final class CalendarBrowseMonth {
    private IntRange range;

    public CalendarBrowseMonth(
            int start,
            int end) {
        this.range = new IntRange(start, end - start + 1);
    }

    public final IntRange getRange() {
        return this.range;
    }

    @Override
    public final String toString() {
        return "CalendarBrowseMonth with range "
                + this.range.getStart() + "-" + this.range.getLength();
    }
}
