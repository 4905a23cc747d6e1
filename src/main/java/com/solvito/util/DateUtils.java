package com.solvito.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import unnamed.CalendarFactory;

/**
 * Useful date helpers
 */
public class DateUtils {

	/**
	 * Tells isWithin whether each bound counts as inside. The first word is for the lower bound,
	 * the second for the upper.
	 */
	public static enum Boundaries {
		INCLUSIVE_INCLUSIVE, INCLUSIVE_EXCLUSIVE, EXCLUSIVE_INCLUSIVE, EXCLUSIVE_EXCLUSIVE;
	}

	public static enum TimeUnit {
		NANOSECONDS, MICROSECONDS, MILLISECONDS, SECONDS, MINUTES, HOURS, DAYS
	}

	/**
	 * Return a Date with the given amount of `type` appended to it
	 * 
	 * @param calendar
	 *            The calendar to use, or null for a new one
	 * @param given
	 *            The date to append to
	 * @param type
	 *            The type - Calendar.DAY_OF_MONTH, Calendar.HOUR, etc.
	 * @param amount
	 *            The amount to append
	 * @return The new appended Date
	 */
	public static Date addToCalendar(Calendar calendar, Date given, int type, int amount) {
		// A calendar passed in is reused and left set to the result. Its time zone decides how
		// fields roll over.
		Calendar cal = calendar == null ? Calendar.getInstance() : calendar;
		cal.setTime(given);
		cal.add(type, amount);
		return cal.getTime();
	}

	/**
	 * Counts the number of days between two dates. Inclusive (1st January to 3rd January
	 * would be 3 days inclusive (i.e. January 1st, January 2nd, and January 3rd) or 2 days
	 * non-inclusive (2nd and 3rd).
	 * 
	 * @param startDate
	 *            the first date (must be the earlier)
	 * @param endDate
	 *            the end date, must be later than the start date
	 * @param inclusive
	 *            if the result is inclusive
	 * @return the difference in the days between the two dates
	 * @throws IllegalArgumentException
	 *             if endDate is before startDate
	 */
	public static long countDaysBetween(Date startDate, Date endDate, boolean inclusive) {
		// Equal dates are allowed and give 0, or 1 when inclusive.
		if (endDate.before(startDate)) {
			throw new IllegalArgumentException("The end date (" + endDate.toString()
					+ ") must be later than the start date(" + startDate.toString() + ")");
		}
		long daysStart = dayNumber(startDate);
		long daysEnd = dayNumber(endDate);
		// Compares local day numbers, not elapsed time. 23:00 on 1 Jan to 01:00 on 2 Jan gives 1,
		// or 2 inclusive.
		return (inclusive ? 1L : 0L) + daysEnd - daysStart;
	}

	private static long dayNumber(Date date) {
		TimeZone tz = TimeZone.getDefault();
		// Shifts epoch millis by the default zone's offset at that instant, then floors by
		// 86,400,000 ms per day. Floor keeps dates before 1970 on the right day.
		return (long) Math.floor((tz.getOffset(date.getTime()) + date.getTime()) / 86400000.0);
	}

	/**
	 * Returns a Date that reflects the time 00:00:00.000 for the given date in the
	 * designated timeZone.
	 * 
	 * @param date
	 * @param timeZone
	 * @return a Date that reflects the time 00:00:00.000 for the given date in the
	 *         designated timeZone.
	 */
	public static Date startOfDay(Date date, TimeZone timeZone) {
		Calendar cal = GregorianCalendar.getInstance();
		cal.setTimeZone(timeZone);
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	public static boolean isSameDay(Date left, Date right) {
		// Uses a calendar in the default time zone.
		return isSameDay(left, right, Calendar.getInstance());
	}

	public static boolean isSameDay(Date left, Date right, Calendar cal) {
		boolean isSame = true;
		cal = cal != null ? cal : Calendar.getInstance();
		cal.setTime(left);
		// Compares year and day of year in the calendar's zone. The calendar passed in is left set
		// to right.
		int day1 = cal.get(Calendar.DAY_OF_YEAR);
		int year1 = cal.get(Calendar.YEAR);
		cal.setTime(right);
		int day2 = cal.get(Calendar.DAY_OF_YEAR);
		int year2 = cal.get(Calendar.YEAR);

		if (day1 != day2 || year1 != year2) {
			isSame = false;
		}
		return isSame;
	}

	public static boolean isWithin(Date date, Date lowerBound, Date upperBound, Boundaries boundaries) {
		boolean within, after;
		// Bounds are compared to the millisecond. upperBound.after(date) means date < upperBound.
		after = date.equals(lowerBound) || date.after(lowerBound);
		switch (boundaries) {
		case INCLUSIVE_INCLUSIVE:
			within = after && (upperBound.equals(date) || upperBound.after(date));
			break;
		case INCLUSIVE_EXCLUSIVE:
			within = after && upperBound.after(date);
			break;
		case EXCLUSIVE_INCLUSIVE:
			within = date.after(lowerBound) && (upperBound.equals(date) || upperBound.after(date));
			break;
		case EXCLUSIVE_EXCLUSIVE:
		// A null boundaries value throws NullPointerException at the switch.
		default:
			within = date.after(lowerBound) && upperBound.after(date);
			break;
		}
		return within;
	}

	public static long differenceIn(Date startDate, Date endDate, TimeUnit units) {
		long startTime = startDate.getTime();
		long endTime = endDate.getTime();
		// Divisions truncate toward zero, so 119 s gives 1 minute and -90 s gives -1 minute.
		long diffInMillis = endTime - startTime;
		long result;
		switch (units) {
		case DAYS:
			result = differenceAsDays(diffInMillis);
			break;
		case HOURS:
			result = differenceAsHours(diffInMillis);
			break;
		case MINUTES:
			result = differenceAsMinutes(diffInMillis);
			break;
		case SECONDS:
			result = differenceAsSeconds(diffInMillis);
			break;
		case MILLISECONDS:
			result = diffInMillis;
			break;
		case MICROSECONDS:
			result = differenceAsMicroseconds(diffInMillis);
			break;
		case NANOSECONDS:
			result = differenceAsNanoseconds(diffInMillis);
			break;
		default:
			// can't get here
			result = 0;
			break;
		}
		return result;
	}

	private static long differenceAsDays(long diffInMillis) {
		// Chained integer divisions: 90,000,000 ms → 90,000 s → 1,500 min → 25 h → 1 day.
		return differenceAsHours(diffInMillis) / 24;
	}

	private static long differenceAsHours(long diffInMillis) {
		return differenceAsMinutes(diffInMillis) / 60;
	}

	private static long differenceAsMinutes(long diffInMillis) {
		return differenceAsSeconds(diffInMillis) / 60;
	}

	private static long differenceAsSeconds(long diffInMillis) {
		return diffInMillis / 1000;
	}

	private static long differenceAsMicroseconds(long diffInMillis) {
		return diffInMillis * 1000;
	}

	private static long differenceAsNanoseconds(long diffInMillis) {
		// Wraps silently for spans over about 292 years, where the nanosecond count exceeds a
		// long.
		return diffInMillis * 1000000;
	}

	public static Date addHalfHour(Date date)
	{
		Calendar newDate = CalendarFactory.create();
		newDate.setTime(date);
		// 1800000 ms is 30 minutes. The Date passed in is not modified.
		newDate.add(Calendar.MILLISECOND, 1800000);
		return newDate.getTime();
	}
}
