/*
 * Maps a calendar's day of week to a sans-serif typeface: Monday to Friday get the normal style,
 * and Saturday and Sunday get the bold style. The constructor fills a table from day constants to
 * small suppliers. Each call looks up the day and asks the supplied factory for a new typeface, so
 * no typeface is cached here.
 */
package net.brasaro.android.ui.timeline;

import android.graphics.Typeface;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.brasaro.android.api.delegates.Func0;
import net.brasaro.android.api.delegates.Func1;
import net.brasaro.android.api.delegates.Func2;

public final class CalendarTypefaceProvider implements Func1<Calendar, Typeface> {
	/**
	 * Called with a base typeface and a style constant on every lookup.
	 */
	private final Func2<Typeface, Integer, Typeface> typefaceFactory;
	private final Map<Integer, Func0<Typeface>> typefaces = new HashMap<Integer, Func0<Typeface>>();

	public CalendarTypefaceProvider(Func2<Typeface, Integer, Typeface> typefaceFactory) {

		this.typefaceFactory = typefaceFactory;

		final Func0<Typeface> regular = new Func0<Typeface>() {

			@Override
			public Typeface call() {
				return CalendarTypefaceProvider.this.typefaceFactory.call(Typeface.SANS_SERIF, Typeface.NORMAL);
			}
		};

		final Func0<Typeface> bold = new Func0<Typeface>() {

			@Override
			public Typeface call() {
				return CalendarTypefaceProvider.this.typefaceFactory.call(Typeface.SANS_SERIF, Typeface.BOLD);
			}
		};

		typefaces.put(Calendar.MONDAY, regular);
		typefaces.put(Calendar.TUESDAY, regular);
		typefaces.put(Calendar.WEDNESDAY, regular);
		typefaces.put(Calendar.THURSDAY, regular);
		typefaces.put(Calendar.FRIDAY, regular);
		typefaces.put(Calendar.SATURDAY, bold);
		typefaces.put(Calendar.SUNDAY, bold);
	}

	@Override
	public Typeface call(Calendar calendar) {

		// A day with no entry in the table gives null.
		final Func0<Typeface> typeface = typefaces.get(calendar.get(Calendar.DAY_OF_WEEK));

		return typeface != null ? typeface.call() : null;
	}
}
