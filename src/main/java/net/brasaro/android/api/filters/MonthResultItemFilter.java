package net.brasaro.android.api.filters;

/**
 * Hides month pairs of a browse over any time; the pairs hold month-wide dates.
 */
public class MonthResultItemFilter extends CalendarResultItemFilter {

    private static final long serialVersionUID = 1L;
}
