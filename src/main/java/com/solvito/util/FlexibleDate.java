package com.solvito.util;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import unnamed.CalendarProvider;
import unnamed.CalendarSource;

/**
 * A Class to handle Dates that don't necessarily have the precision of date matching
 * Calendar. Useful for Date ranges, etc. An instance is immutable. Setter set thou shalt
 * not!
 * 
 * This class is not thread safe. Use in a static nature at your own peril.
 */
public class FlexibleDate implements Serializable {

	/**
	 * serialVersion
	 */
	private static final long serialVersionUID = -5888516803658982898L;

	/**
	 * Shared by all instances. A factory set later affects only instances created afterwards.
	 */
	private static CalendarSource calendarFactory = new CalendarProvider();

	/**
	 * Provide a future/past friendly facility for {@link Calendar} object creation.
	 * 
	 */
	public static void setCalendarFactory(CalendarSource factory) {
		FlexibleDate.calendarFactory = factory;
	}

	/**
	 * Date formats
	 */
	private static final DateFormat yearFormat;
	private static final DateFormat monthFormat;
	private static final DateFormat dayFormat;
	static {
		// Shared by every instance, and SimpleDateFormat is not thread-safe.
		yearFormat = new SimpleDateFormat("yyyy");
		monthFormat = new SimpleDateFormat("MM");
		dayFormat = new SimpleDateFormat("dd");
	}

	/**
	 * Flag: the year of this date is unspecified
	 */
	private static final int NEW_YEAR = 0x4;

	/**
	 * Flag: the month of this date is unspecified
	 */
	private static final int NEW_MONTH = 0x2;

	/**
	 * Flag: the day of this date is unspecified
	 */
	private static final int NEW_DAY = 0x1;

	/**
	 * Flag: this date represents all time
	 */
	private static final int NO_TIME = 0x8;

	/**
	 * The flags
	 */
	private int flags;

	/**
	 * The underlying date this date represents
	 */
	private Calendar date;

	{
		// Runs before every constructor body, so date is non-null when the constructor calls
		// setTime.
		date = calendarFactory.getCalendar();//- initialise this 'reference' to the real date field.
	}

	/**
	 * Private.
	 */
	private FlexibleDate(final Date date) {
		// Flags 0 means every field is specified.
		this(date, 0);
	}

	/**
	 * Constructor
	 * 
	 * @param date
	 *            The date to set this flexible date to
	 * @param flags
	 *            The flags that modify how this date represents the given date
	 */
	public FlexibleDate(final Date date, final int flags) {
		// Copies the Date's millis into this instance's own Calendar, so later changes to the Date
		// do not affect it.
		this.date.setTime(date);
		this.flags = flags;
	}

	public final Calendar getCalendar() {
		// Returns the internal Calendar itself, so changing it changes this date.
		return date;
	}

	public final Date getTime() {
		return date.getTime();
	}

	private boolean hasFlag(final int flag) {
		// True only if every bit of flag is set.
		return (flags & flag) == flag;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;

		if (o == null || getClass() != o.getClass())
			return false;

		FlexibleDate that = (FlexibleDate) o;

		if (flags != that.flags)
			return false;

		if (date != null ? !date.getTime().equals(that.date.getTime()) : that.date != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = flags;
		result = 31 * result + (date != null ? date.hashCode() : 0);
		return result;
	}

	/**
	 * Returns true if and only if the given date matches this date
	 * 
	 * @param date
	 *            The date
	 * @return true if and only if the given date matches this date
	 */
	public final boolean containsDate(final Date date) {
		FlexibleDate d = new FlexibleDate(date);
		return contains(d);
	}

	/**
	 * Returns true if and only if the given date falls between this date
	 * 
	 * @param flexibleDate
	 *            The flexibleDate
	 * @return true if and only if this date falls between the other date
	 */
	public final boolean contains(final FlexibleDate flexibleDate) {
		boolean falls = false;
		if (flexibleDate != null) {
			falls = matches(flexibleDate);
		}
		return falls;
	}

	/**
	 * True if matches the given date
	 * 
	 * @param flexibleDate
	 *            The other FlexibleDate
	 * @return true if and only if this date falls between the other dates (inclusive)
	 */
	public final boolean matches(final FlexibleDate flexibleDate) {
		boolean matches = false;
		if (flexibleDate != null) {
			// NO_TIME on either side matches anything, whatever the other flags are.
			if (flexibleDate.hasFlag(NO_TIME) || hasFlag(NO_TIME)) {
				// our flexibledate represents all time, or the given date represents all time;
				// they definitely 'match' so we can return true
				matches = true;
			} else {
				// Example: this has NEW_YEAR (0x4) and the other has NEW_DAY (0x1). The OR is 0x5,
				// and its complement keeps only the month bit of the three, so only MONTH is
				// compared.
				int flags = ~(flexibleDate.flags | this.flags);

				// only compare the fields that neither date leaves unspecified
				boolean dayMatches = (flags & NEW_DAY) != NEW_DAY
						|| fieldEquals(flexibleDate.date, date, Calendar.DAY_OF_MONTH);
				boolean monthMatches = (flags & NEW_MONTH) != NEW_MONTH
						|| fieldEquals(flexibleDate.date, date, Calendar.MONTH);
				boolean yearMatches = (flags & NEW_YEAR) != NEW_YEAR
						|| fieldEquals(flexibleDate.date, date, Calendar.YEAR);
				matches = dayMatches && monthMatches && yearMatches;
			}
		}
		return matches;
	}

	/**
	 * Compares the field given between the two Calendar objects
	 * 
	 * @param received
	 *            first Calendar instance to use
	 * @param expected
	 *            second Calendar instance to use
	 * @param field
	 *            the Calendar field ID to check against
	 * @return Boolean result
	 */
	private static boolean fieldEquals(Calendar received, Calendar expected, int field) {
		// Each side is read in its own calendar's time zone.
		return received.get(field) == expected.get(field);
	}

	/**
	 * @return true if and only if this day ends before the given date
	 * @param date
	 *            The date to test
	 */
	public final boolean endsBefore(final Date date) {
		// The Date goes into a default-zone calendar and is compared as an instant.
		Calendar d = Calendar.getInstance();
		d.setTime(date);
		return endOf(this).before(d);
	}

	/**
	 * @return true if and only if this day ends before the start of the given date
	 * @param flexibleDate
	 *            The FlexibleDate to test
	 */
	public final boolean endsBefore(final FlexibleDate flexibleDate) {
		return endOf(this).before(startOf(flexibleDate));
	}

	/**
	 * @return true if and only if this day starts before the given date
	 * @param date
	 *            The date to test
	 */
	public final boolean startsBefore(final Date date) {
		Calendar d = Calendar.getInstance();
		d.setTime(date);
		return startOf(this).before(d);
	}

	/**
	 * @return true if and only if this day starts before the start of the given date
	 * @param flexibleDate
	 *            The FlexibleDate to test
	 */
	public final boolean startsBefore(final FlexibleDate flexibleDate) {
		return startOf(this).before(startOf(flexibleDate));
	}

	/**
	 * @return true if and only if this day starts after the given date
	 * @param date
	 *            The date to test
	 */
	public final boolean startsAfter(final Date date) {
		Calendar d = Calendar.getInstance();
		d.setTime(date);
		return startOf(this).after(d);
	}

	/**
	 * @return true if and only if this day starts after the end of the given date
	 * @param flexibleDate
	 *            The FlexibleDate to test
	 */
	public final boolean startsAfter(final FlexibleDate flexibleDate) {
		// Compares this date's start with the other's end, both computed with this date's flags.
		return startOf(this).after(endOf(flexibleDate));
	}

	/**
	 * @return true if and only if this day ends after the date
	 * @param date
	 *            The date to test
	 */
	public final boolean endsAfter(final Date date) {
		Calendar d = Calendar.getInstance();
		d.setTime(date);
		return endOf(this).after(d);
	}

	/**
	 * @return a String representation of this Date
	 */
	@Override
	public String toString() {
		String str;
		StringBuffer b = new StringBuffer();
		// Unspecified fields print as question marks. NEW_DAY on 2020-03-15 gives 2020-03-??.
		if (hasFlag(NO_TIME)) {
			str = b.append("????-??-??").toString(); // all time
		} else {
			if (hasFlag(NEW_YEAR)) {
				b.append("????-");
			} else {
				b.append(yearFormat.format(date.getTime())).append("-");
			}
			if (hasFlag(NEW_MONTH)) {
				b.append("??-");
			} else {
				b.append(monthFormat.format(date.getTime())).append("-");
			}
			if (hasFlag(NEW_DAY)) {
				b.append("??");
			} else {
				b.append(dayFormat.format(date.getTime()));
			}
			str = b.toString();
		}
		return str;
	}

	/**
	 * Private. Returns the end of the range that the given FlexibleDate represents, using
	 * the flags of this date
	 * 
	 * @param flexibleDate
	 *            The FlexibleDate
	 * @return Calendar The end Calendar instance
	 */
	private Calendar endOf(FlexibleDate flexibleDate) {
		// The range is picked by this date's flags, not the argument's. Only YEAR, MONTH and
		// DAY_OF_MONTH of the argument are read.
		Calendar endOfDay;
		Calendar d = Calendar.getInstance();
		d.set(Calendar.HOUR_OF_DAY, 23);
		d.set(Calendar.MINUTE, 59);
		d.set(Calendar.SECOND, 59);
		d.set(Calendar.MILLISECOND, 999);
		if (hasFlag(NO_TIME) || hasFlag(NEW_YEAR)) {
			endOfDay = d;
			// With no year, or all time, the end is this fixed instant instead of one derived from
			// the argument.
			endOfDay.setTimeInMillis(32535129600000L);
		} else if (hasFlag(NEW_MONTH) && hasFlag(NEW_DAY)) {
			// set(year, month, day) keeps the end-of-day time set above. Only the date
			// fields are replaced.
			d.set(flexibleDate.date.get(Calendar.YEAR), Calendar.DECEMBER, 31);
			endOfDay = d;
		} else if (hasFlag(NEW_MONTH) && !hasFlag(NEW_DAY)) {
			// Month unknown, day known: the range ends on that day of December, so day 15 in 2020
			// ends on 15 December 2020.
			d.set(flexibleDate.date.get(Calendar.YEAR), Calendar.DECEMBER,
					flexibleDate.date.get(Calendar.DAY_OF_MONTH));
			endOfDay = d;
		} else if (!hasFlag(NEW_MONTH) && hasFlag(NEW_DAY)) {
			// First of the month, plus one month, minus one day gives the last day: February 2024
			// → 1 March → 29 February.
			d.set(flexibleDate.date.get(Calendar.YEAR), flexibleDate.date.get(Calendar.MONTH), 1);
			d.add(Calendar.MONTH, 1);
			d.add(Calendar.DATE, -1);
			endOfDay = d;
		} else {
			// All fields known: the argument's own Calendar is returned, not a copy, so callers
			// must not change it.
			endOfDay = flexibleDate.date;
		}
		return endOfDay;
	}

	/**
	 * Private. Returns the start of the range that the given FlexibleDate represents, using
	 * the flags of this date
	 * 
	 * @param flexibleDate
	 *            The FlexibleDate
	 * @return Calendar The start Calendar instance
	 */
	private Calendar startOf(FlexibleDate flexibleDate) {
		Calendar startOfDay;
		Calendar d = Calendar.getInstance();
		d.clear();
		if (hasFlag(NO_TIME) || hasFlag(NEW_YEAR)) {
			startOfDay = d;
			// With no year the range starts at the epoch.
			startOfDay.setTimeInMillis(0);
		} else if (hasFlag(NEW_MONTH) && hasFlag(NEW_DAY)) {
			d.set(flexibleDate.date.get(Calendar.YEAR), Calendar.JANUARY, 1);
			startOfDay = d;
		} else if (hasFlag(NEW_MONTH) && !hasFlag(NEW_DAY)) {
			// Month unknown, day known: the range starts on that day of January.
			d.set(flexibleDate.date.get(Calendar.YEAR), Calendar.JANUARY,
					flexibleDate.date.get(Calendar.DAY_OF_MONTH));
			startOfDay = d;
		} else if (!hasFlag(NEW_MONTH) && hasFlag(NEW_DAY)) {
			d.set(flexibleDate.date.get(Calendar.YEAR), flexibleDate.date.get(Calendar.MONTH), 1);
			startOfDay = d;
		} else {
			startOfDay = flexibleDate.date;
		}
		return startOfDay;
	}
}
